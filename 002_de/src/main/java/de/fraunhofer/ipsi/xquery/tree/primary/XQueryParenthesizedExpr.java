package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Class for parenthesize expressions '(expr)'
 * 
 * ParenthesizedExpr ::= "(" (Expr)? ")"
 * 
 */
public class XQueryParenthesizedExpr extends XQueryPrimaryExprAbstract {

	private final List<XQueryExpression> expressions;

	/**
	 * Creates instance of a {@link XQueryParenthesizedExpr}.
	 * 
	 * @param pos
	 * @param exprs
	 */
	public XQueryParenthesizedExpr(final PositionInfo pos, final List<XQueryExpression> exprs) {
		super(pos);
		
		// Stored as given with no null check, so an empty "()" is represented by whatever the
		// caller passes, either an empty list or null.
		this.expressions = exprs;
	}

	/**
	 * Returns the enclosed expressions as {@link List} of {@link XQueryExpression}.
	 * 
	 * @return
	 */
	public List<XQueryExpression> getExpressions() {
		return this.expressions;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
