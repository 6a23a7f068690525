package org.ralsatia.laxquery;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * An extension of ChildTest which deals with the 'text()' step,
 * matching only text child nodes.
 */
class TextChildTest 
extends ChildTest{
	public TextChildTest(String path, Map namespaces)
	throws InternalMismatchException{
		super(true);
		Utilities.stripString(path, 0, "text()", this);
	}

	protected boolean meetsCriteria(Node node){
		return node.getNodeType() == Node.TEXT_NODE;
	}
}
