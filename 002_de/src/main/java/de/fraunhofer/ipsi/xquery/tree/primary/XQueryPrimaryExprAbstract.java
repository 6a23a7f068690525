package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public abstract class XQueryPrimaryExprAbstract extends XQueryExpressionAbstract implements XQueryPrimaryExpr {

	/**
	 * Creates an instance of a {@link XQueryPrimaryExprAbstract}.
	 * 
	 * @param pos
	 */
	public XQueryPrimaryExprAbstract(final PositionInfo pos) {
		super(pos);
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean isForwardStep() {
		return true;
	}
}
