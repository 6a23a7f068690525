package org.ralsatia.laxquery;

import java.util.Map;

/** An index (element) predicate. */
class IndexPredicate extends Predicate {
    /** The index to match for the predicate. */
    private int _index;

    /**
     * Creates a new index predicate.
     * @param path The pending XPath.
     * @param namespaces The namespaces in use.
     */
    public IndexPredicate(final String path, final Map namespaces) 
    		throws InternalMismatchException {
	_index = Utilities.stripInteger(path, 0, this);
    }

    int matches(Object node, int index, Context context) 
    		throws XPathException {
    	// The parsed one-based integer is compared with the zero-based match index, offset by one.
    	if (index + 1 == _index) {
    	    return YES;
    	}
    	return NO;
    }
}
