/*
 * One sort key of an order by clause: the key expression, its direction, a flag for where empty
 * values go, and an optional collation name. All values are fixed at construction and only read
 * through the getters.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/*
 * This class describes the order modifier of an orderBy statement 
 */
public class XQueryOrderSpec extends XQueryNodeAbstract {

	private final XQueryExpression expression;
	private final boolean ascending;
	private final boolean emptyGreatest;
	private final String collation;

	/**
	 * Short form with defaults: ascending, emptyGreatest false, and collation null. getCollation
	 * can therefore return null, and callers must handle that case.
	 */
	public XQueryOrderSpec(PositionInfo pos, XQueryExpression xo) {
		this(pos, xo, true, false, null);
	}

	public XQueryOrderSpec(PositionInfo pos, XQueryExpression xo, boolean ascending, boolean emptyGreatest, String collation) {
		super(pos);
		this.expression = xo;
		this.ascending = ascending;
		this.emptyGreatest = emptyGreatest;
		this.collation = collation;
	}

	public XQueryExpression getExpression() {
		return expression;
	}

	public boolean isAscending() {
		return ascending;
	}

	public boolean isEmptyGreatest() {
		return emptyGreatest;
	}

	public String getCollation() {
		return collation;
	}
}
