package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: TypeOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible type operators</p>
 */
public enum TypeOperatorEnum {
	castas("cast as"),
	castableas("castable as"),
	treatas("treat as");
	
	private final String s;
        
    TypeOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Prints the two-word keyword form, e.g. castableas gives "castable as".
     */
    public String toString() {
            return s;
    }
}
