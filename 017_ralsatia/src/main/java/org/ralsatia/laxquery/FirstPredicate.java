package org.ralsatia.laxquery;

import java.util.Map;

/** A first (element) predicate. */
class FirstPredicate extends Predicate {
    /**
     * Creates a new first-element predicate.
     * @param path The pending XPath.
     * @param namespaces The namespaces in use.
     */
    public FirstPredicate(final String path, final Map namespaces) 
    		throws InternalMismatchException {
	Utilities.stripString(path, 0, "first()", this);
    }

    int matches(Object node, int index, Context context) 
    		throws XPathException {
    	// The index counts matches from 0, so only the first match passes.
    	if (index == 0) {
    	    return YES;
    	}
    	return NO;
    }
}
