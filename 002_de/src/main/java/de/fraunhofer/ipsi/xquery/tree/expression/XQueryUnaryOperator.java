/*
 * Node applying a unary operator kind to a single operand. getOperator returns the operand
 * expression, and getOperation returns the operator kind.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.UnaryOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryUnaryOperator extends XQueryExpressionAbstract {
	private final UnaryOperatorEnum operation;
	private final XQueryExpression op;

	public XQueryUnaryOperator(PositionInfo pos, UnaryOperatorEnum kind, XQueryExpression expr) {
		// The position comes from the caller; it is not derived from the operand's span.
		super(pos);
		operation = kind;
		op = expr;
	}

	public XQueryExpression getOperator() {
		return op;
	}

	public UnaryOperatorEnum getOperation() {
		return operation;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
