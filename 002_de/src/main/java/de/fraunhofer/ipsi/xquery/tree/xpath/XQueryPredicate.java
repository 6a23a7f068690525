/*
 * Holds the expressions inside one predicate together with its source position; the list is kept
 * by reference, not copied.
 */
package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

public class XQueryPredicate extends XQueryNodeAbstract {

	private final List<XQueryExpression> expressions;
	
	public XQueryPredicate(PositionInfo pos, List<XQueryExpression> expr) {
		super(pos);
		this.expressions = expr;
	}
	
	public List<XQueryExpression> getExpressions() {
		return this.expressions;
	}
	
}
