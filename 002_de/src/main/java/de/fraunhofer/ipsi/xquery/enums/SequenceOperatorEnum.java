package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: SequenceOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible sequence operators</p>
 */
public enum SequenceOperatorEnum {
	union("union"),
	intersect("intersect"),
	except("except"),
	/**
	 * The range expression "a to b".
	 */
	to("to");
	
	private final String s;
        
    SequenceOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Gives the query syntax.
     */
    public String toString() {
            return s;
    }
}
