package de.fraunhofer.ipsi.xquery.util;

/**
 * A range in the query text; PositionInfoImpl can merge two ranges into one.
 */
public interface PositionInfo {
	
	/**
	 *
	 * @return first column in this range
	 */
	int getBeginColumn();

	/**
	 * @return first line in this range
	 */
	int getBeginLine();

	/**
	 *
	 * @return last column in this range
	 */
	int getEndColumn();

	/**
	 * @return last line in this range
	 */
	int getEndLine();

}
