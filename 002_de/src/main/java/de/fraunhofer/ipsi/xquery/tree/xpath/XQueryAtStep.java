/*
 * Holds the node test of an @-step, which always reports a forward step. getNodeTest returns the
 * stored test as given, and acceptVisitor dispatches to the visitor's process overload for this
 * class.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * An @-sign followed by a QNameExpr or a *
 */

public class XQueryAtStep extends XQueryExpressionAbstract implements XQueryStepExpr {

	/**
	 * Assigned once in the constructor and stored as passed, including null.
	 */
	private final XQueryNodeTest nameTest;
	
	public XQueryAtStep(PositionInfo pos, XQueryNodeTest nameTest) {
		super(pos);
		this.nameTest = nameTest;
	}

	public XQueryNodeTest getNodeTest() {
		return this.nameTest;
	}
	
	@Override
	public boolean isForwardStep() {
		return true;	
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
