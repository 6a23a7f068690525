/*
 * Represents an enclosed expression {expr} in the content of a direct constructor, keeping the
 * expressions inside the braces as a list.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Enclosed expression {expr} in the content of a direct constructor.
 */
public class XQueryEnclosedExpr extends XQueryPrimaryExprAbstract {

	/**
	 * One enclosed expression yields <a>1 2</a> in XQIConnectionTest, while two adjacent ones,
	 * {1}{2}, yield <b>12</b>, so the boundary between enclosed expressions changes the output.
	 */
	private final List<XQueryExpression> expressions;

	public XQueryEnclosedExpr(final PositionInfo pos, final List<XQueryExpression> exprs) {
		super(pos);
		this.expressions = exprs;
	}

	public List<XQueryExpression> getExpressions() {
		return this.expressions;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
