package org.ralsatia.laxquery;

/** X(Q)Query decision results. */
interface Decisions {
    /** Positive decision: yes, the XPath matches. */
    int YES = 0;

    /** Negative decision: no, the XPath does not match. */
    int NO = 1;

    /** 
     * Predicates, or functions can return this to state that they do not 
     * know the result yet and to apply them again.
     */
    int DONTKNOWYET = 2;
}
