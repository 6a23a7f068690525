/*
 * Attaches a list of predicates to a step expression. The span runs from the start of the step to
 * the end of the last predicate. The direction is that of the wrapped step, so a predicate on a
 * reverse axis step leaves it reverse.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.util.List;

public class XQueryQualifiedStep extends XQueryExpressionAbstract implements XQueryStepExpr {

	private final List<XQueryPredicate> stepQualifiers;
	private final XQueryStepExpr expression;
	
	public XQueryQualifiedStep(XQueryStepExpr expression, List<XQueryPredicate> stepQualifiers) {
		// With an empty predicate list, get(size() - 1) throws IndexOutOfBoundsException, so at
		// least one predicate is required.
		super(new PositionInfoImpl(expression.getPosition(), stepQualifiers.get(stepQualifiers.size() - 1).getPosition()));
		this.expression = expression;
		this.stepQualifiers = stepQualifiers;
	}

	public XQueryStepExpr getQualifiedExpression() {
		return this.expression;
	}
	
	public List<XQueryPredicate> getStepQualifiers() {
		return this.stepQualifiers;
	}

	@Override
	public boolean isForwardStep() {
		return getQualifiedExpression().isForwardStep();
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}
