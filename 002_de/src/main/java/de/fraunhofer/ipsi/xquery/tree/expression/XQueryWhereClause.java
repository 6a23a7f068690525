package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/*
 * This class represents the 'where' part of the FLWOR expression
 */
public class XQueryWhereClause extends XQueryNodeAbstract {
	private final XQueryExpression expr;

	/**
	 * This class holds the single filtering expression of the clause.
	 */
	public XQueryWhereClause(PositionInfo pos, XQueryExpression expr) {
		super(pos);
		this.expr = expr;
	}

	public XQueryExpression getExpression() {
		return expr;
	}
}
