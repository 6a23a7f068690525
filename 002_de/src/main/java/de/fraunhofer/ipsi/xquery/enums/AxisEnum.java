/*
 * Lists the twelve XPath axes, each with the text that toString returns and a flag saying whether
 * the axis runs forward.
 */
package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: AxisEnum</p>
 * <p>Description: The usual enumeration of the possible axis</p>
 */
public enum AxisEnum {
	/**
	 * The first seven constants are forward axes and the last five are reverse axes.
	 */
	child ("child::", true),
	descendant ("descendant::", true),
	attribute ("attribute::", true),
	self ("self::", true),
	descendant_or_self ("descendant-or-self::", true),
	following_sibling ("following-sibling::", true),
	following ("following::", true),
	
	parent ("parent::", false),
    ancestor ("ancestor::", false),
    preceding_sibling ("preceding-sibling::", false),
    preceding ("preceding::", false),
    ancestor_or_self ("ancestor-or-self::", false);
    
    private final String s;
    private final boolean forward;
    
    AxisEnum (String s, boolean forward) { 
            this.s = s;
            this.forward=forward;
    }
    
    public boolean isForwardAxis()
    {
            return forward;
    }
    
    /**
     * Returns the axis as it is written in a path; for example, descendant_or_self gives
     * "descendant-or-self::".
     */
    public String toString() {
            return s;
    }
}
