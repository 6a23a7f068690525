/*
 * Binary node joining two sequence-valued operands with an operator kind, in the order written.
 * Any processing is done by the visitor that acceptVisitor calls back with this node.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.SequenceOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/*
 * This class represents all sequence operators.
 */
public class XQuerySequenceOperator extends XQueryExpressionAbstract {

	private final SequenceOperatorEnum operation;
	private final XQueryExpression left;
	private final XQueryExpression right;

	public XQuerySequenceOperator(SequenceOperatorEnum kind, XQueryExpression left, XQueryExpression right) {
		// The span runs from the left operand to the right one. Both getPosition calls run before
		// any field is assigned, so a null operand throws here.
		super(new PositionInfoImpl(left.getPosition(), right.getPosition()));
		operation = kind;
		this.left = left;
		this.right = right;
	}

	public SequenceOperatorEnum getOperation() {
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
