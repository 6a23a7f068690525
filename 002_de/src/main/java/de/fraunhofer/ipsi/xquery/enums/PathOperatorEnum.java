package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: PathOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible path operators</p>
 */
public enum PathOperatorEnum {
	slash("/"),
	slashslash("//");
	
	private final String s;
        
    PathOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Prints the operator itself, so slashslash gives "//" and not its constant name.
     */
    public String toString() {
            return s;
    }
}
