package org.ralsatia.laxquery.functions;

import java.util.Collection;
import java.util.Collections;

/** The fn:count function. */
public class CountFunction extends SetFunction {
    /**
     * Counts the results.
     * @param results The result set.
     * @return A set holding the number of items.
     */
    public Collection applyToSet(final Collection results) {
	return Collections.singletonList(Integer.valueOf(flatten(results).size()));
    }

    /**
     * Counts a single value: none for null, the items of a collection, else one.
     * @param result The value.
     * @return The count as an Integer.
     */
    public Object applyToNode(final Object result) {
	if (result == null) {
	    return Integer.valueOf(0);
	}
	if (result instanceof Collection) {
	    return Integer.valueOf(flatten((Collection) result).size());
	}
	return Integer.valueOf(1);
    }
}
