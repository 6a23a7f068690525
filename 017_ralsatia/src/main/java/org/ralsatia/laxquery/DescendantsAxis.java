/*
 * Applies the rest of the path to the starting node, then recurses into every element child,
 * giving a descendant-or-self walk. The overridden apply routes each child accepted by
 * ChildTest.resolve back into this class's resolve, so the recursion reaches all element
 * descendants.
 */
package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Descendant axis: applies the following steps to a node and, recursively,
 * to all of its element descendants.
 */
class DescendantsAxis extends ChildTest {
    public DescendantsAxis(String path, final Map namespaces) 
	    	throws InternalMismatchException {
	super(true); // elements only
	Utilities.stripString(path, 0, "/", this);
    }

    protected List apply(final Object child, final int index,
		      final XPath nextTest, final Context context) 
		      throws XPathException {
	return resolve(new NodeHolder(child), nextTest, context);
    }

    protected boolean meetsCriteria(final Node node) {
	return (node.getNodeType() == Node.ELEMENT_NODE);
    }

    public List resolve(final NodeHolder previous, final XPath nextTest, 
			final Context context) throws XPathException {
	// This must run before super.resolve, which calls previous.finished() and clears the node once
	// its children are read.
	List results = super.apply(previous.getNode(), 0, nextTest, context);
	results.addAll(super.resolve(previous, nextTest, context));
	return results;
    }
}
