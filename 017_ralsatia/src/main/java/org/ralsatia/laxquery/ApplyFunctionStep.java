package org.ralsatia.laxquery;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

/** Applies a function to the result of the query so far. */
public class ApplyFunctionStep extends XPathStep {
    /** Which function to apply. */
    private Function _function;

    /**
     * Creates a new function step. 
     */
    public ApplyFunctionStep(final Function function) {
	_function = function;
    }

    protected List resolve(final NodeHolder previous, final XPath nextTest,
			   final Context context) throws XPathException {
	List results = new LinkedList();
	int index = 0;

	// The previous node goes in as a one-element set, so each output of the function becomes its
	// own branch of the following steps, indexed 0, 1, 2 in output order.
	Iterator eachOutput = _function.applyToSet(Collections.singleton(previous.getNode())).iterator();
	while (eachOutput.hasNext()) {
	    results.add(apply((Node) eachOutput.next(), index, nextTest, context));
	    index++;
	}

	return results;
    }
}
