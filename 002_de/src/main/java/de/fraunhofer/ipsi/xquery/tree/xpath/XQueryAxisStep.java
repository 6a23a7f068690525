/*
 * Pairs an axis with a node test to form one path step. The axis, not this class, decides the
 * direction: isForwardStep returns whatever AxisEnum.isForwardAxis reports for the stored axis.
 * acceptVisitor dispatches to the visitor's process overload for this class.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.AxisEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * NodeTest could be: QNameExpr, QNameExpr with *, * alone, KindTest.
 *
 */
public class XQueryAxisStep extends XQueryExpressionAbstract implements XQueryStepExpr {

	private final AxisEnum kind;
	private final XQueryNodeTest nodeTest;
	
	public XQueryAxisStep(PositionInfo pos, AxisEnum kind, XQueryNodeTest nodeTest) {
		super(pos);
		this.kind = kind;
		this.nodeTest = nodeTest;
	}

	public AxisEnum getKind() {
		return this.kind;
	}

	public XQueryNodeTest getNodeTest() {
		return this.nodeTest;
	}
	
	@Override
	public boolean isForwardStep() {
		// A step built with a null axis throws NullPointerException here.
		return getKind().isForwardAxis();
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
