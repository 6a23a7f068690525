/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Builds the tree of a PDOM document from SAX events (content and lexical).
 */
public class SAX2PDOM extends DefaultHandler2 {

	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private final Document document;
	private Node current;
	private final List<String[]> prefixes = new ArrayList<String[]>();
	private boolean inDTD = false;

	public SAX2PDOM(Document document) {
		this.document = document;
		this.current = document;
	}

	/**
	 * Registers this builder as the parser's lexical handler, so comments reach the document.
	 */
	public void initialize(SAXParser parser) throws SAXException {
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
	}

	public void startPrefixMapping(String prefix, String uri) {
		prefixes.add(new String[] { prefix, uri });
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		Element element = document.createElementNS(uri.length() == 0 ? null : uri,
				qName.length() == 0 ? localName : qName);
		for (String[] mapping : prefixes) {
			element.setAttributeNS(XMLNS, mapping[0].length() == 0 ? "xmlns" : "xmlns:" + mapping[0], mapping[1]);
		}
		prefixes.clear();
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			if (name.equals("xmlns") || name.startsWith("xmlns:")) {
				element.setAttributeNS(XMLNS, name, atts.getValue(i));
			} else {
				String ns = atts.getURI(i);
				element.setAttributeNS(ns.length() == 0 ? null : ns,
						name.length() == 0 ? atts.getLocalName(i) : name, atts.getValue(i));
			}
		}
		current.appendChild(element);
		current = element;
	}

	public void endElement(String uri, String localName, String qName) {
		current = current.getParentNode();
	}

	public void characters(char[] ch, int start, int length) {
		Node last = current.getLastChild();
		if (last instanceof Text) {
			((Text) last).appendData(new String(ch, start, length));
		} else if (current != document) {
			current.appendChild(document.createTextNode(new String(ch, start, length)));
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length) {
		characters(ch, start, length);
	}

	public void processingInstruction(String target, String data) {
		current.appendChild(document.createProcessingInstruction(target, data));
	}

	public void comment(char[] ch, int start, int length) {
		if (!inDTD) {
			current.appendChild(document.createComment(new String(ch, start, length)));
		}
	}

	public void startDTD(String name, String publicId, String systemId) {
		inDTD = true;
	}

	public void endDTD() {
		inDTD = false;
	}
}
