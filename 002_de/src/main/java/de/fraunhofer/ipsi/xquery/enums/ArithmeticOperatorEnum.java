package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: ArithmeticOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible arithmetic operators</p>
 */
public enum ArithmeticOperatorEnum {
	plus("+"),
	minus("-"),
	times("*"),
	div("div"),
	idiv("idiv"),
	mod("mod");
	
	private final String s;
        
    ArithmeticOperatorEnum (String s) { 
            this.s = s;
    }
    /**
     * Gives the query syntax, e.g. times prints "*".
     */
    public String toString() {
            return s;
    }
}
