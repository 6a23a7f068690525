package org.ralsatia.laxquery;

import java.util.List;

/**
 * Class for XQuery results that need to be returned in a bound context.
 */
class BoundResult {
    /** Context with bound variable. */
    private Context _context;

    /** The results. */
    private List _results;

    /**
     * Creates a new bound result.
     * @param boundContext The bound context.
     * @param results The result to bind.
     */
    BoundResult(final Context boundContext, final List results) {
	// OrderByStep sorts a list of these and then concatenates each getResults() in sorted order,
	// so the context travels with its results through the sort.
	_context = boundContext;
	_results = results;
    }

    /**
     * Returns the bound context for this result.
     * @return An X(Q)Query bound context.
     */
    Context getBoundContext() {
	return _context;
    }

    /**
     * Returns the result itself.
     * @return The result.
     */
    List getResults() {
	return _results;
    }
}
