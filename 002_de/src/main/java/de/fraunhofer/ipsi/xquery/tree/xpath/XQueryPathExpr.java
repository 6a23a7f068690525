/*
 * Represents a path operator applied to up to two step operands, so nested instances form a tree
 * of steps. Every constructor ends in the four-argument one. The right-only form stores a null
 * left operand. The operand-pair form computes its span from the start of the left operand to the
 * end of the right one. isForwardStep recurses through left operands until it reaches a step whose
 * own direction decides that of the whole path.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.PathOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

public class XQueryPathExpr extends XQueryExpressionAbstract implements XQueryStepExpr {

	private final XQueryStepExpr left, right;
	private final PathOperatorEnum operation;
	
	public XQueryPathExpr(PositionInfo pos, PathOperatorEnum kind) {
		// Stores neither operand; isForwardStep reads the operands, so it must not be called on such an
		// instance.
		this(pos, kind, null, null);
	}
	
	public XQueryPathExpr(PositionInfo pos, PathOperatorEnum kind, XQueryStepExpr right) {
		this(pos, kind, null, right);
	}
	
	/**
	 * Both operands must be non-null, because their positions are read before delegating.
	 */
	public XQueryPathExpr(PathOperatorEnum kind, XQueryStepExpr left, XQueryStepExpr right) {
		this(new PositionInfoImpl(left.getPosition(), right.getPosition()), kind, left, right);
	}

	public XQueryPathExpr(PositionInfo pos, PathOperatorEnum kind, XQueryStepExpr left, XQueryStepExpr right) {
		super(pos);
		this.operation = kind;
		this.left = left;
		this.right = right;
	}

	public PathOperatorEnum getOperation() {
		return this.operation;
	}
	
	public XQueryStepExpr getLeft() {
		return this.left;
	}
	
	public XQueryStepExpr getRight() {
		return this.right;
	}
	
	@Override
	public boolean isForwardStep() {
		// Direction follows the left operand, or the right one when there is no left operand.
		if (this.left == null) {
			return this.right.isForwardStep();
		}
		return this.left.isForwardStep();
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
