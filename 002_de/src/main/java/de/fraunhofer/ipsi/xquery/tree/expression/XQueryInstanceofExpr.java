/*
 * Tree node pairing an expression with the sequence type it is tested against; acceptVisitor only
 * dispatches to the visitor's process overload for this class.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

public class XQueryInstanceofExpr extends XQueryExpressionAbstract {
	private final XQuerySequenceType datatype;
	private final XQueryExpression expr;

	public XQueryInstanceofExpr(XQueryExpression expr, XQuerySequenceType datatype) {
		// The node's span runs from the tested expression to the type. getPosition is called on
		// both before anything is stored, so neither argument may be null.
		super(new PositionInfoImpl(expr.getPosition(), datatype.getPosition()));
		this.datatype = datatype;
		this.expr = expr;
	}

	public XQueryExpression getExpression() {
		return expr;
	}

	public XQuerySequenceType getDatatype() {
		return datatype;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
