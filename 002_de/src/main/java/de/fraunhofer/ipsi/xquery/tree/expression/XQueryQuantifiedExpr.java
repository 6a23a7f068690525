/*
 * Node for a quantified expression. It holds the quantifier kind, the variable bindings it ranges
 * over, and the expression to be satisfied. Unlike the binary operator nodes, its position is
 * passed in by the caller rather than derived from its children.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.QuantifierEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

public class XQueryQuantifiedExpr extends XQueryExpressionAbstract {
	private final QuantifierEnum operation;
	/**
	 * The caller's list is stored without copying, and getBindings returns that same list.
	 */
	private final List<XQueryBinding> bindings;
	private final XQueryExpression satisfiesExpression;

	public XQueryQuantifiedExpr(PositionInfo pos, QuantifierEnum kind, List<XQueryBinding> bind, XQueryExpression sat) {
		super(pos);
		operation = kind;
		bindings = bind;
		satisfiesExpression = sat;
	}

	public QuantifierEnum getOperation() {
		return operation;
	}

	public List<XQueryBinding> getBindings() {
		return bindings;
	}

	public XQueryExpression getSatisfiesExpression() {
		return satisfiesExpression;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
