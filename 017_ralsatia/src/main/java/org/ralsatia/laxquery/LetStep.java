package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Binds variables to a set. This is part
 * of the X(Q)uery notation.
 */
public class LetStep extends XPathStep {
    /** The variable to bind. */
    private QName _variable;

    /** The value to bind to the variable. */
    private XPath _path;

    /**
     * Creates a new let step. Attempts to strip away text from the 
     * front of the XQuery string indicating that a variable is being bound.
     * @param path Where from to strip the test.
     * @param namespaces Namespaces currently in use.
     */
    public LetStep(final String path, final Map namespaces) 
				throws XPathException, InternalMismatchException {
	Utilities.stripWhitespace(path, this, false);
	Utilities.stripString(path, "let", this);
	Utilities.stripWhitespace(path, this, false);
	Utilities.stripString(path, "$", this);
	_variable = Utilities.stripPossibleQName(path, namespaces, this, false);
	Utilities.stripWhitespace(path, this, false);
	Utilities.stripString(path, ":=", this);
	Utilities.stripWhitespace(path, this, false);
	_path = Utilities.stripXPath(path, namespaces, this);
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
			// resolveAbsolute takes no node, so the value does not depend on the node reached so
			// far. The whole result becomes the value.
			Object let = _path.resolveAbsolute(context);
			// The binding exists only in the new context passed to the following steps.
			return apply(previous.getNode(), 0, nextTest, new Context(context,
					_variable, let));
	}
}
