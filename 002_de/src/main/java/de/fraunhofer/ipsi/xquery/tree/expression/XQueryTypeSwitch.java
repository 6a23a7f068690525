/*
 * Node for a typeswitch. It holds a list of operand expressions, the case clauses in order, a
 * default expression and an optional variable. Visitors call hasVariable to learn whether a
 * variable was supplied before using getVariable. All lists are stored as passed, without copying.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

public class XQueryTypeSwitch extends XQueryExpressionAbstract {
	private final List<XQueryExpression> switchExpr;
	private final List<XQueryCaseClause> caseClauses;
	private final XQueryVariable variable;
	private final XQueryExpression defaultExpr;

	public XQueryTypeSwitch(PositionInfo pos, List<XQueryExpression> switchexp, List<XQueryCaseClause> case_cl, XQueryVariable var, XQueryExpression def) {
		super(pos);
		switchExpr = switchexp;
		caseClauses = case_cl;
		variable = var;
		defaultExpr = def;
	}

	public XQueryTypeSwitch(PositionInfo pos, List<XQueryExpression> switchexp, List<XQueryCaseClause> case_cl, XQueryExpression def) {
		// Builds the node with a null variable, which makes hasVariable return false and
		// getVariable return null.
		this(pos, switchexp, case_cl, null, def);
	}

	/**
	 * Returns true exactly when the constructor received a non-null variable.
	 */
	public boolean hasVariable() {
		if (variable != null)
			return true;
		return false;
	}

	public List<XQueryExpression> getSwitchExpression() {
		return switchExpr;
	}

	public XQueryVariable getVariable() {
		return variable;
	}

	public List<XQueryCaseClause> getCaseClauses() {
		return caseClauses;
	}

	public XQueryExpression getDefaultExpression() {
		return defaultExpr;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
