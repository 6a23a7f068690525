/*
 * Defines the step contract: each implementor reports whether it is a forward step.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * SlashExpr,SlashSlashExpr,AxisStep,Filter, deref-expr
 *
 */

public interface XQueryStepExpr extends XQueryExpression {
	
	public boolean isForwardStep();

}
