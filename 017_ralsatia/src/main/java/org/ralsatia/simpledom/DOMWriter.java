package org.ralsatia.simpledom;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Writes single DOM nodes as XML text. */
public class DOMWriter {
    /**
     * Writes a node as XML text, with no XML declaration. Text is escaped and
     * an attribute gives its value.
     * @param node The node.
     * @return Its XML text.
     */
    public static String writeToString(final Node node) {
	if (node instanceof Text) {
	    return ((Text) node).getData().replace("&", "&amp;")
		.replace("<", "&lt;").replace(">", "&gt;");
	}
	if (node instanceof Attr) {
	    return ((Attr) node).getValue();
	}
	StringWriter text = new StringWriter();
	try {
	    Transformer transformer
		= TransformerFactory.newInstance().newTransformer();
	    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	    transformer.transform(new DOMSource(node), new StreamResult(text));
	} catch (TransformerException ex) {
	    throw new IllegalStateException(ex);
	}
	return text.toString();
    }
}
