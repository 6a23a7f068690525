package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: OccurenceIndicatorEnum</p>
 * <p>Description: The usual enumeration of the possible occurence indicators</p>
 */
public enum OccurenceIndicatorEnum {
	star("*"),
	plus("+"),
	qmark("?");
	
	private final String s;
        
    OccurenceIndicatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Prints the indicator symbol, e.g. plus gives "+" for one or more.
     */
    public String toString() {
            return s;
    }
 
}
