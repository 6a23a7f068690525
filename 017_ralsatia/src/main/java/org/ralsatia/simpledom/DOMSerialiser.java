package org.ralsatia.simpledom;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a new DOM document step by step: an element, then its attributes and
 * its content.
 */
public class DOMSerialiser {
    /** The document being built. */
    private Document _document;

    /** The node that receives attributes and content. */
    private Node _current;

    /** Counter for generated namespace prefixes. */
    private int _prefixes = 0;

    /**
     * Creates a serialiser with a new, empty, namespace-aware document.
     */
    public DOMSerialiser() {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	factory.setNamespaceAware(true);
	try {
	    _document = factory.newDocumentBuilder().newDocument();
	} catch (ParserConfigurationException ex) {
	    throw new IllegalStateException(ex);
	}
	_current = _document;
    }

    /**
     * Starts an element, which then receives attributes and content.
     * @param namespace The element's namespace, or null.
     * @param localName The element's local name.
     */
    public void start(final String namespace, final String localName) {
	Element element = _document.createElementNS(namespace, localName);
	_current.appendChild(element);
	_current = element;
    }

    /**
     * Adds an attribute to the current element. Namespace declarations
     * (xmlns, xmlns:p) are kept as such; an attribute in another namespace
     * takes the prefix bound to it, or a new declared one.
     * @param namespace The attribute's namespace, or null.
     * @param localName The attribute's local name.
     * @param value The attribute's value.
     */
    public void attribute(final String namespace, final String localName,
			  final String value) {
	Element element = (Element) _current;
	if (namespace == null || namespace.equals("")) {
	    element.setAttributeNS(null, localName, value);
	} else if (namespace.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI)) {
	    element.setAttributeNS(namespace, localName.equals("xmlns")
				   ? "xmlns" : "xmlns:" + localName, value);
	} else {
	    String prefix = element.lookupPrefix(namespace);
	    if (prefix == null) {
		prefix = "ns" + _prefixes++;
		element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
				       "xmlns:" + prefix, namespace);
	    }
	    element.setAttributeNS(namespace, prefix + ":" + localName, value);
	}
    }

    /**
     * Adds text to the current element.
     * @param text The text.
     */
    public void text(final String text) {
	_current.appendChild(_document.createTextNode(text));
    }

    /**
     * Adds a deep copy of an element to the current element.
     * @param element The element to copy.
     */
    public void copy(final Element element) {
	_current.appendChild(_document.importNode(element, true));
    }

    /**
     * Moves an element into the current element, copying it only where it
     * cannot be moved.
     * @param element The element to move.
     */
    public void moveLazily(final SimpleElement element) {
	Node moved = null;
	try {
	    moved = _document.adoptNode(element);
	} catch (DOMException notAdoptable) {
	    // Copied instead.
	}
	if (moved == null) {
	    moved = _document.importNode(element, true);
	}
	_current.appendChild(moved);
    }

    /**
     * Returns the document built.
     * @return The document.
     */
    public Document getRoot() {
	return _document;
    }
}
