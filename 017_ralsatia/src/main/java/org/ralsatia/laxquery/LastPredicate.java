package org.ralsatia.laxquery;

import java.util.Map;

/** A last (element) predicate. */
class LastPredicate extends Predicate {
    /** The maximum index so far. */
    private int _maximum;

    /**
     * Creates a new last-element predicate.
     * @param path The pending XPath.
     * @param namespaces The namespaces in use.
     */
    public LastPredicate(final String path, final Map namespaces) 
    		throws InternalMismatchException {
	Utilities.stripString(path, 0, "last()", this);
	reset();
    }

    int matches(Object node, int index, Context context) 
    		throws XPathException {
	// A new highest index means a later match may exist, so the answer is deferred. With indices
	// 0, 1 and 2 seen, asking again gives YES for 2 and NO for 0 and 1.
	if (index > _maximum) {
	    _maximum = index;
	    return DONTKNOWYET;
	} else if (index < _maximum) {
	    return NO;
	} else {
	    return YES;
	}
    }

    /** Resets the maximum to -1 and calls super.reset(). */
    void reset() {
	// -1 makes the first index, 0, a new maximum.
	_maximum = -1;
	super.reset();
    }
}
