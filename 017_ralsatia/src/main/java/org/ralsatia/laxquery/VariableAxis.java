/*
 * Step for '$name' that replaces the previous node with the value bound to that name in the
 * Context, then applies predicates and the rest of the path to it.
 */
package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

class VariableAxis
extends XPathStep{
	private QName _variable;
	
	public VariableAxis(String path, Map namespaces)
	throws XPathException, InternalMismatchException{
		Utilities.stripString(path, "$", this);
		// The name may carry a namespace prefix but not a wildcard.
		_variable = Utilities.stripPossibleQName(path, namespaces, this, false);
	}
	
	public List resolve(NodeHolder previous, XPath nextTest, Context context)
	throws XPathException{
		previous.finished();
		return apply(context.getVariable(_variable), 0, nextTest, context);
	}
	
	public String toString(){
		return "$"+_variable;
	}
}
