/*
 * A step node that has no node test and reports false from isForwardStep; acceptVisitor passes the
 * node to the visitor's process overload for this class.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryAbbreviatedStep extends XQueryExpressionAbstract implements XQueryStepExpr {

	public XQueryAbbreviatedStep(PositionInfo pos) {
		super(pos);
	}
	
	@Override
	public boolean isForwardStep() {
		return false;	
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
