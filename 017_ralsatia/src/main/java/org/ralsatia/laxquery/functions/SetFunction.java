package org.ralsatia.laxquery.functions;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.ralsatia.laxquery.Function;

/**
 * A function that is applied to whole result sets. A boolean result is a set
 * too: empty for false, holding Boolean.TRUE for true.
 */
abstract class SetFunction implements Function {
    /**
     * Set functions take the whole result set into account.
     * @return false.
     */
    public boolean canApplyIndividually() {
	return false;
    }

    /**
     * Flattens nested collections (variables and element parts hold lists),
     * dropping null entries.
     * @param results The results, possibly nested.
     * @return The items in order.
     */
    static List flatten(final Collection results) {
	List items = new LinkedList();
	Iterator eachResult = results.iterator();
	while (eachResult.hasNext()) {
	    Object result = eachResult.next();
	    if (result instanceof Collection) {
		items.addAll(flatten((Collection) result));
	    } else if (result != null) {
		items.add(result);
	    }
	}
	return items;
    }
}
