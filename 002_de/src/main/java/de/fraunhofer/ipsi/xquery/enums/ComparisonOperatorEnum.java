/*
 * Fifteen comparison operators in three groups (general, value and node comparisons), each
 * returning its XQuery symbol from toString.
 */
package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: ComparisonOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible comparison operators</p>
 */
public enum ComparisonOperatorEnum {
	equal("="),
	not_equal("!="),
	lessthan("<"),
	lessthan_or_equal("<="),
	greaterthan(">"),
	greaterthan_or_equal(">="),
	
	value_equal("eq"),
	value_not_equal("ne"),
	value_lessthan("lt"),
	value_lessthan_or_equal("le"),
	value_greaterthan("gt"),
	value_greaterthan_or_equal("ge"),
	
	node_equal("is"),
	lessless("<<"),
	greatergreater(">>");
	
	private final String s;
        
    ComparisonOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Returns the symbol; for example, value_lessthan gives "lt" and lessless gives "<<".
     */
    public String toString() {
            return s;
    }
}
