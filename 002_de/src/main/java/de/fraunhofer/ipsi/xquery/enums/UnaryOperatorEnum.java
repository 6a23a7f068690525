package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: UnaryOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible unary operators</p>
 */
public enum UnaryOperatorEnum {
	plus("+"),
	minus("-");
	
	private final String s;
        
    UnaryOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Prints the sign symbol, so minus yields "-" and not its name.
     */
    public String toString() {
            return s;
    }
}
