package org.ralsatia.laxquery;

import java.util.Collection;

/**
 * An XPath function. This is the interface class for functions such as 
 * fn:count. The processing xpath can be of only two kinds: 
 * <UL>
 * <LI>For each result individually, with each result being set independently
 * of the others. The function will take no account of any set functions 
 * (individual application is otherwise possible, but is strongly discouraged 
 * to promote scaling out).</LI>
 * <LI>For all the results as a set. These functions will take the whole 
 * result set into account, and may produce additional results (while potential
 * set functions will also be taken into account).</LI>
 * </UL>
 */
public interface Function {
    /**
     * Applies a function to an entire result set. This applies only to set 
     * functions. Set functions apply the function to the set after the 
     * full results have been found. When the function is queried on a 
     * persistent variable, it is likely that only one result will be returned,
     * such as in count(). 
     * @param results The result set found so far.
     * @return An object describing the function's effect on the whole set.
     */
    Collection applyToSet(final Collection results);

    /**
     * Applies the function to individual results. Only individual functions
     * can be applied this way. This function must NOT take note of any set
     * properties, or the results may be meaningless.
     * @param result The object to apply the function to.
     * @return The result of applying the function.
     */
    Object applyToNode(final Object result);

    /**
     * Returns whether an individual function is appropriate or not, or whether
     * a set function is better.
     * @return True if the function can be applied to each result 
     * individually; false if it must be applied to the whole result set.
     */
    boolean canApplyIndividually();
}
