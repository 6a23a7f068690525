/*
 * Wraps a QNameExpr, which may contain wildcards, as a node test that can also act as a primary
 * expression. It always reports a forward step and dispatches to the visitor's process overload
 * for this class.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExpr;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

/**
 * QName or WilCard
 *
 */
public class XQueryNameTest extends XQueryExpressionAbstract implements XQueryPrimaryExpr, XQueryNodeTest {
 
	private final QNameExpr name;
		
	public XQueryNameTest(PositionInfo pos, QNameExpr name) {
		super(pos);
		this.name = name;
	}
	
	/**
	 * Wildcard-aware comparison of the returned name is defined by QNameExpr.equals.
	 */
	public QNameExpr getName() {
		return this.name;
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
