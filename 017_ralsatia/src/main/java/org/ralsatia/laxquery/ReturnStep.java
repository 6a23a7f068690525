package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

/**
 * An extension of XPathStep which deals with the 'return' keyword in the
 * XQuery language.
 */
class ReturnStep
extends XPathStep{
	public ReturnStep(String path, Map namespaces)
	throws InternalMismatchException{
		Utilities.stripWhitespace(path, this, false);
		Utilities.stripString(path, "return", this);
	}
	
	protected List resolve(NodeHolder previous, XPath nextTest, Context context)
	throws XPathException{
		return apply(previous.getNode(), 0, nextTest, context);
	}
}
