/*
 * Predicate holding a relative path: a node matches when the path yields any result from it, or,
 * with an ='literal' suffix, when some result's text content equals the literal exactly. It never
 * postpones a decision.
 */
package org.ralsatia.laxquery;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

class XPathPredicate
extends Predicate{
	private XPath _xpath;
	private String _literal;
	
	public XPathPredicate(String path, Map namespaces)
	throws XPathException, InternalMismatchException{
		_xpath = Utilities.stripXPath(path, namespaces, this);
		_literal = null;
		// The comparison part is optional: a missing '=' or literal raises a mismatch that is
		// swallowed, leaving _literal null.
		try{
			Utilities.stripString(path, _xpath.getLength(), "=", this);
			_literal = Utilities.stripStringLiteral(path, _xpath.getLength()+1, this);
		}catch(InternalMismatchException ex){}
	}
	
	int matches(Object node, int index, Context context)
	throws XPathException{
		Iterator eachFound = _xpath.resolveRelative(node, context).iterator();
		if(_literal == null){
			if(eachFound.hasNext())return YES;
			else return NO;
		}else{
			Node found;
			while(eachFound.hasNext()){
				found = (Node) eachFound.next();
				if(found.getTextContent().equals(_literal))return YES;
			}return NO;
		}
	}
}
