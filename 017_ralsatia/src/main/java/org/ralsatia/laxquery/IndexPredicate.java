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
    	// The parsed integer is compared directly with the zero-based match index, with no offset.
    	if (index == _index) {
    	    return YES;
    	}
    	return NO;
    }
}
