package org.ralsatia.laxquery.functions;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import org.ralsatia.laxquery.Converter;

/** The fn:distinct-values function. */
public class DistinctValuesFunction extends SetFunction {
    /**
     * Returns the string values of the results, each once, in the order they
     * are first found.
     * @param results The result set.
     * @return The distinct string values.
     */
    public Collection applyToSet(final Collection results) {
	Set values = new LinkedHashSet();
	Iterator eachItem = flatten(results).iterator();
	while (eachItem.hasNext()) {
	    values.add(Converter.convertToString(eachItem.next()));
	}
	return new LinkedList(values);
    }

    /**
     * A single value is distinct by itself.
     * @param result The value.
     * @return The same value.
     */
    public Object applyToNode(final Object result) {
	return result;
    }
}
