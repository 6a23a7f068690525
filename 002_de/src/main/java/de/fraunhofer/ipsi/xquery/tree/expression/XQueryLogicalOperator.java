/*
 * Binary node holding a logical operator kind and its two operand expressions in the order
 * written. The node does no evaluation itself: acceptVisitor passes it to the visitor, which reads
 * the kind and both operands through the getters.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.LogicalOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/*
 * This class represents all logical operations.
 */
public class XQueryLogicalOperator extends XQueryExpressionAbstract {

	private final LogicalOperatorEnum operation;
	private final XQueryExpression left;
	private final XQueryExpression right;

	public XQueryLogicalOperator(LogicalOperatorEnum kind, XQueryExpression left, XQueryExpression right) {
		// The position is built from the left and right operands' positions. A null operand
		// therefore fails with a NullPointerException here, before any field is set.
		super(new PositionInfoImpl(left.getPosition(), right.getPosition()));
		operation = kind;
		this.left = left;
		this.right = right;
	}

	public LogicalOperatorEnum getOperation() {
		return operation;
	}

	public XQueryExpression getRight() {
		return right;
	}

	public XQueryExpression getLeft() {
		return left;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
