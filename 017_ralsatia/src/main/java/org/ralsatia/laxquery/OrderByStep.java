package org.ralsatia.laxquery;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Orders the results with a sort step (X(Q)Query). */
public class OrderByStep extends XPathStep {
    /** The XPath comparator that orders the elements. */
    private XPathValueComparator _orderBy;
    
    /** Where the values to sort are stored. */
    private List _resultMap;

    /**
     * Creates a new order-by step. 
     * @param path The XPath string. Any extra ordering instruction is removed.
     * @param namespaces Any declared namespaces so far, from the parser.
     * @param resultMap Where to store the result.
     * @exception XPathException in case of internal parsing error.
     */
    public OrderByStep(String path, final Map namespaces, 
		       final List resultMap) throws XPathException {
	
		// Without an "order by" clause the step still collects and concatenates the results, in
		// the order they were found.
		try {
			Utilities.stripWhitespace(path, this, false);
			Utilities.stripString(path, "order", this);
			Utilities.stripWhitespace(path, this, true);
			Utilities.stripString(path, "by", this);
			Utilities.stripWhitespace(path, this, true);
			_orderBy 
		    	= new XPathValueComparator(
		    			Utilities.stripXPath(path, namespaces, this));
		} catch (InternalMismatchException noOrderBy) {
			_orderBy = null;
		}
		_resultMap = resultMap;
	}

    protected List resolve(final NodeHolder previous, final XPath nextTest,
		   final Context context) throws XPathException {
    	List results = new LinkedList();

    	// The list is cleared before apply, because whatever it holds afterwards is taken as this
    	// run's results. The return value of apply is not used.
    	_resultMap.clear();
    	apply(previous.getNode(), 0, nextTest, context);

    	if (_orderBy != null) {
    	    // Collections.sort is stable, so results that compare equal keep the order they were
    	    // found in.
    	    Collections.sort(_resultMap, _orderBy);
    	}

    	Iterator eachBound = _resultMap.iterator();
    	while (eachBound.hasNext()) {
    	    results.addAll(((BoundResult) eachBound.next()).getResults());
    	}
    	return results;
    }
}
