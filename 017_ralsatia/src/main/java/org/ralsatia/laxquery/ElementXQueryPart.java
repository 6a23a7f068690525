package org.ralsatia.laxquery;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ralsatia.simpledom.DOMSerialiser;
import org.ralsatia.simpledom.SimpleElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** An element with XPath embedded. */
class ElementXQueryPart extends XPathStep {
    /** The element itself, used as a copy for the result. */
    private Element _element;

    /** Some XPath embedded afterwards. */
    private XPath _childPath;

    /** Where to output the query. */
    private Writer _output;

    /** Whether to output the element itself or only the child path. */
    private boolean _silent;

    /**
     * Creates a new element part, parsing the element's first child as the
     * embedded query.
     */
    ElementXQueryPart(final Element readFrom, final Map namespaces, 
	    	final Writer output) throws XQueryException {
	
    	super();
	
    	if (readFrom.getChildNodes().getLength() > 0) {
			// Only the first child of the element is parsed as the embedded query.
			_childPath = new XQueryParser(output).parse(readFrom.getChildNodes().item(0), namespaces);
	// When streaming, the embedded query writes its results as it finds them instead of collecting
	// them.
	if (output != null) {
	    _childPath.addStep(new OutputStep(output));
	}
    } else {
	_childPath = null;
    }
    _element = readFrom;
    _output = output;
    _silent = false;
    }

    /**
     * Adds a bunch of InfoSet nodes to the element being written using a lazy
     * SimpleDOM writer.
     * @param writer We're at the position to add elements.
     * @param parts A collection of InfoSet nodes or nested collections.
     */
    private void addParts(DOMSerialiser writer, Collection parts) {
	Iterator eachFound = parts.iterator();
	while (eachFound.hasNext()) {
	    Object found = eachFound.next();
	
	    // A document is written through its root element.
	    if (found instanceof Document) {
		found = ((Document) found).getDocumentElement();
	    } 
	    
	    // A SimpleElement is passed to moveLazily and any other element to copy; text nodes keep
	    // only their value.
	    if (found instanceof SimpleElement) {
		writer.moveLazily((SimpleElement) found);
	    } else if (found instanceof Element) {
		writer.copy((Element) found);
	    } else if (found instanceof Text) {
		writer.text(((Text) found).getNodeValue());
	    } else if (found instanceof Collection) {
		addParts(writer, (Collection) found);
	    } else if (found != null) {
		// Any other non-null value is written as text through toString. Null entries are skipped.
		writer.text(found.toString());
	    }
	} 
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
	// With no writer, the element is rebuilt as a new tree: its attributes first, then the results
	// of the embedded query as children.
	if (_output == null) {
	    List results = new LinkedList();
	    DOMSerialiser writer = new DOMSerialiser();
	    List nodeList = new LinkedList();
	    NamedNodeMap attrs = _element.getAttributes(); 
	    writer.start(_element.getNamespaceURI(), _element.getLocalName());
	    for (int index = 0; index < attrs.getLength(); index++) {
		writer.attribute(attrs.item(index).getNamespaceURI(),
				  attrs.item(index).getLocalName(),
				  attrs.item(index).getNodeValue());
	    }
	    if (_childPath != null) {
		addParts(writer, _childPath.resolveAbsolute(context));
	    }
        // The built element heads nodeList, followed by whatever the following steps return; the
        // whole list is a single result.
        Node element = writer.getRoot().getDocumentElement();
	    nodeList.add(element);
	    Iterator eachFound
		= apply(previous.getNode(), 0, nextTest, context).iterator();
	    while (eachFound.hasNext()) {
		nodeList.add(eachFound.next());
	    }
	    results.add(nodeList);
	    return results;
	} else {
	    try {
		if (!_silent) {
		    // The streamed start tag has only the local name and a default xmlns, which is empty
		    // when the element has no namespace. Attributes are not written.
		    _output.write("<" + _element.getLocalName() + " xmlns=\"");
		    if (_element.getNamespaceURI() != null) {
			_output.write(_element.getNamespaceURI());
		    }
		    _output.write("\">");
		}
		if (_childPath != null) {
		    // The OutputStep added in the constructor writes the results, so the returned list is
		    // not needed.
		    _childPath.resolveAbsolute(context);
		}
		if (!_silent) {
		    _output.write("</" + _element.getLocalName() + ">");
		}
		// The following steps run after the end tag; everything went to the writer, so an empty
		// list is returned.
		apply(previous.getNode(), 0, nextTest, context);
		_output.flush();
		return new LinkedList();
	    } catch (IOException ex) {
		throw new XPathException("");
	    }
	}
    }

    /**
     * Stops the element itself being output, so that only the child XPath
     * results are.
     */
    void setSilent() {
	_silent = true;
    }
}
