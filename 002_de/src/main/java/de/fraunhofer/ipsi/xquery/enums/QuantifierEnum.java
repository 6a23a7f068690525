package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: QuantifierEnum</p>
 * <p>Description: The usual enumeration of the possible quantifier used for quantified Expressions.</p>
 */
public enum QuantifierEnum {
	/**
	 * The constant names match the quantified expression keywords some and every.
	 */
	some,
	every;
}
