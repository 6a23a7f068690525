package de.fraunhofer.ipsi.xquery.enums;

/**
 * <p>Title: LogicalOperatorEnum</p>
 * <p>Description: The usual enumeration of the possible logical operators</p>
 */
public enum LogicalOperatorEnum {
	/**
	 * There is no symbol field, so toString yields the constant name itself.
	 */
	and,
	or;
  
}
