package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** 
 * Binds variables to a result that can be seen by further steps. This is part
 * of the X(Q)uery notation.
 */
class BindVariableStep extends XPathStep {
    /** The variable to bind. */
    private QName _variable;

    /** Where to store the result. */
    private List _resultMap;

    /**
     * Creates a new bind-variable step. Attempts to strip away text from the 
     * front of the XQuery string indicating that a variable is being bound. 
     * @param path Where from to strip the test.
     * @param namespaces Namespaces currently in use.
     * @param resultMap Where to store the result.
     */
    public BindVariableStep(String path, final Map namespaces, 
	    	final List resultMap) 
		    throws InternalMismatchException, XPathException {
	
	// The opening brace is optional, so text with and without a leading "{" before "for" parses
	// the same way.
	Utilities.stripWhitespace(path, this, false);
	if (path.startsWith("{", getLength())) {
	    Utilities.stripString(path, "{", this);
	    Utilities.stripWhitespace(path, this, false);
	}
	Utilities.stripString(path, "for", this);
	Utilities.stripWhitespace(path, this, true);
	Utilities.stripString(path, "$", this);
	_variable = Utilities.stripPossibleQName(path, namespaces, this, false);
	Utilities.stripWhitespace(path, this, true);
	Utilities.stripString(path, "in", this);
	Utilities.stripWhitespace(path, this, true);
	_resultMap = resultMap;
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
	// The variable is bound in a new context, so the binding is seen only by the following steps
	// and not by the caller's context.
	Context bound
	    = new Context(context, _variable, previous.getNode());
	// The following steps start from no node and can reach the bound value only through the
	// variable.
	List results = apply(null, 0, nextTest, bound);
	// OrderByStep returns what this list holds, sorted by the bound contexts.
	_resultMap.add(new BoundResult(bound, results));
	return results;
    }
}
