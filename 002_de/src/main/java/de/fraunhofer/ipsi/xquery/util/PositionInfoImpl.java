package de.fraunhofer.ipsi.xquery.util;

public class PositionInfoImpl implements PositionInfo {

	private final int beginColumn;
	private final int beginLine;
	private final int endColumn;
	private final int endLine;
	
	public PositionInfoImpl() {
		this.beginColumn = 0;
		this.beginLine = 0;
		this.endColumn = 0;
		this.endLine = 0;
	}
	
	/**
	 * Argument order is column before line at each end.
	 */
	public PositionInfoImpl(int beginColumn, int beginLine, int endColumn, int endLine) {
		this.beginColumn = beginColumn;
		this.beginLine = beginLine;
		this.endColumn = endColumn;
		this.endLine = endLine;
	}
	
	/**
	 * Merges two ranges: begin from start, end from end, with no ordering check. E.g. start
	 * 3:5-3:9 and end 4:1-4:12 give 3:5-4:12.
	 */
	public PositionInfoImpl(PositionInfo start, PositionInfo end) {
		this.beginColumn = start.getBeginColumn();
		this.beginLine = start.getBeginLine();
		this.endColumn = end.getEndColumn();
		this.endLine = end.getEndLine();
	}
	
	/**
	 *
	 * @return first column in this range
	 */
	@Override
	public int getBeginColumn() {
		return this.beginColumn;
	}

	/**
	 * @return first line in this range
	 */
	@Override
	public int getBeginLine() {
		return this.beginLine;
	}

	/**
	 *
	 * @return last column in this range
	 */
	@Override
	public int getEndColumn() {
		return this.endColumn;
	}

	/**
	 * @return last line in this range
	 */
	public int getEndLine() {
		return this.endLine;
	}
		
}
