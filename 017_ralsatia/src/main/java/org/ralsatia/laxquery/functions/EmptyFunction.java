package org.ralsatia.laxquery.functions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/** The fn:empty function. */
public class EmptyFunction extends SetFunction {
    /**
     * @param results The result set.
     * @return [TRUE] if there are no results, else an empty set.
     */
    public Collection applyToSet(final Collection results) {
	if (flatten(results).isEmpty()) {
	    return Collections.singletonList(Boolean.TRUE);
	}
	return new LinkedList();
    }

    /**
     * @param result The value.
     * @return Whether the value is null or an empty collection.
     */
    public Object applyToNode(final Object result) {
	return Boolean.valueOf(result == null
			       || (result instanceof Collection
				   && flatten((Collection) result).isEmpty()));
    }
}
