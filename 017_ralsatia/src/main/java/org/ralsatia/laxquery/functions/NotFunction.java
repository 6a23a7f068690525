package org.ralsatia.laxquery.functions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.ralsatia.laxquery.Converter;

/** The fn:not function. */
public class NotFunction extends SetFunction {
    /**
     * Negates the truth of the results: they are true if there are several, or
     * if the single one is true as Converter.convertToBoolean decides.
     * @param results The result set.
     * @return An empty set if the results are true, else [TRUE].
     */
    public Collection applyToSet(final Collection results) {
	List items = flatten(results);
	if (items.size() > 1
	    || (items.size() == 1 && Converter.convertToBoolean(items.get(0)))) {
	    return new LinkedList();
	}
	return Collections.singletonList(Boolean.TRUE);
    }

    /**
     * @param result The value.
     * @return The negated truth of the value, as a Boolean.
     */
    public Object applyToNode(final Object result) {
	return Boolean.valueOf(!Converter.convertToBoolean(result));
    }
}
