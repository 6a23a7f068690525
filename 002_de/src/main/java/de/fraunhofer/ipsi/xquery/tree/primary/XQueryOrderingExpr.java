package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OrderingModeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Wrapper-Expr for strict oder lax ordering. Just delegates to the given
 * expression of the inner scope.
 * 
 */
public class XQueryOrderingExpr extends XQueryPrimaryExprAbstract {

	/**
	 * Mode read by visitors through getOperation. It applies only to the enclosed expressions, not
	 * to the rest of the query.
	 */
	private final OrderingModeEnum operation;

	/**
	 * Enclosed expression.
	 */
	private final List<XQueryExpression> expr;

	/**
	 * Creates a new instance of a {@link XQueryOrderingExpr}.
	 * 
	 * @param kind
	 * @param expr
	 */
	public XQueryOrderingExpr(final PositionInfo pos, final OrderingModeEnum kind, final List<XQueryExpression> expr) {
		super(pos);

		this.operation = kind;
		// Stored as given with no null check, so unlike XQueryFunctionCall, no empty list replaces
		// a null argument and getExpr may return null.
		this.expr = expr;
	}

	/**
	 * Returns wether the operation is strict or lax.
	 * 
	 * @return
	 */
	public OrderingModeEnum getOperation() {
		return this.operation;
	}

	/**
	 * Returns the enclosed expression as {@link List} of {@link XQueryExpression}.
	 * 
	 * @return
	 */
	public List<XQueryExpression> getExpr() {
		return this.expr;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
