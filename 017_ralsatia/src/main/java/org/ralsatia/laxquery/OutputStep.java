package org.ralsatia.laxquery;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.ralsatia.simpledom.DOMWriter;
import org.w3c.dom.Node;

/**
 * Outputs query responses as they're found, creating a data stream output.
 */
public class OutputStep extends XPathStep {
    /** Where the results are written. */
    private Writer _output;

    /**
     * Creates a new outputting step.
     * @param output Stream that receives the next steps.
     */
    public OutputStep(final Writer output) {
	_output = output;
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
	String text = "";
	if (previous.getNode() != null) {
	    text = toString(previous.getNode());
	}
	// The node is released right after rendering, before the write.
	previous.finished();
		
	try {
	    _output.write(text);
	} catch (IOException ex) {
	    throw new XPathException("Error in outputting", ex);
	}

	// Everything went to the writer; the empty list stops the results from also being collected.
	return new LinkedList();
    }
	
    private String toString(Object node) {
	if (node instanceof Node) {
	    return DOMWriter.writeToString((Node) node);
	}
	// Collections are flattened by concatenation, with no separator between items.
	if (node instanceof Collection) {
        Iterator eachNode = ((Collection) node).iterator();
        String text = "";
        while (eachNode.hasNext()) {
            text += toString(eachNode.next());
        }
        return text;
	}
	return node.toString();
    }
}
