/*
 * Pairs an expression with a sequence type and the type operator joining them.
 * XQueryInstanceofExpr holds the same two parts without an operator kind. Both classes expose the
 * type through getDatatype, and visitors read the kind through getOperation.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.TypeOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/*
 * This class represents type operators applied to an expression and a sequence type.
 */
public class XQueryTypeExpr extends XQueryExpressionAbstract {

	private final XQueryExpression expression;
	private final XQuerySequenceType type;
	/**
	 * The class itself never inspects this kind; it is only stored and returned.
	 */
	private final TypeOperatorEnum operation;

	public XQueryTypeExpr(TypeOperatorEnum kind, XQueryExpression expr, XQuerySequenceType t) {
		// The position is built from the expression's and the type's positions, so both arguments
		// must be non-null.
		super(new PositionInfoImpl(expr.getPosition(), t.getPosition()));
		operation = kind;
		expression = expr;
		type = t;
	}

	public XQueryExpression getExpression() {
		return expression;
	}

	public TypeOperatorEnum getOperation() {
		return operation;
	}

	public XQuerySequenceType getDatatype() {
		return type;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
