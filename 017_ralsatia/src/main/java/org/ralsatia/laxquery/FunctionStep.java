package org.ralsatia.laxquery;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** A function. */
class FunctionStep extends XPathStep {
    /** The name of the function. */
    private QName _name;

    /** Where to get its values from (an XPath!). */
    private XPath _argument;

    /**
     * Creates a new function child test. Strips any remaining string.
     * @param path The XPath string from which the remaining test is stripped.
     * @param namespaces The namespaces to meet the test.
     * @exception XPathException if no valid name is found.
     */
    public FunctionStep(final String path, final Map namespaces) 
	    	throws XPathException, InternalMismatchException {
	_name = Utilities.stripPossibleQName(path, namespaces, this, false);
	Utilities.stripString(path, "(", this);
	_argument = Utilities.stripXPath(path, namespaces, this);
	Utilities.stripString(path, ")", this);
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
		List results = new LinkedList();

		Function function = context.getFunction(_name);
		if (function == null) {
			throw new XPathException("Unknown function: " + _name);
		}
		
		// An individual function becomes a step after the argument path and runs on each result as
		// it arrives; the following steps come after it.
		if (function.canApplyIndividually()) {
			XPath extended = new XPath(_argument);
			extended.addStep(new ApplyFunctionStep(function));
			extended.append(nextTest);
			return extended.resolve(previous, context);
		}
		int index = 0;
		// A set function needs the argument's full result, so the argument is resolved completely
		// before any following step runs. Outputs are indexed from 0.
		Iterator eachResult = function.applyToSet(_argument.resolve(previous,
				context)).iterator();
		while (eachResult.hasNext()) {
			results.addAll(apply(eachResult.next(), index, nextTest, context));
			index++;
		}
		return results;
    }
}
