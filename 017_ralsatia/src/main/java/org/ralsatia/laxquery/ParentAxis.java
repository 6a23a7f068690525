/*
 * Step for '..' that moves from the previous node to its DOM parent and runs that parent through
 * this step's predicates with index 0.
 */
package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

class ParentAxis
extends XPathStep{
	public ParentAxis(String path, Map namespaces)
	throws InternalMismatchException{
		// The '..' must sit at the very start of the remaining path, in any letter case.
		Utilities.stripString(path, 0, "..", this);
	}
	
	public List resolve(NodeHolder previous, XPath nextTest, Context context)
	throws XPathException{
		Node parent = ((Node) previous.getNode()).getParentNode();
		previous.finished();
		return apply(parent, 0, nextTest, context);
	}
}
