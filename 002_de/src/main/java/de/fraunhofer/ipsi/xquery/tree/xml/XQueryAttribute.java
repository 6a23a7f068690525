/*
 * Represents one name="value" attribute of a direct element constructor as a primary expression,
 * so visitors handle it like any other expression node through double dispatch.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

import java.util.List;

/**
 * Attribute of a direct element constructor, name="value". The value is a list of parts:
 * string literals and enclosed expressions.
 */
public class XQueryAttribute extends XQueryPrimaryExprAbstract {

	private final QNameExpr name;
	/**
	 * Parts in source order; for a='1 {1+1}' the list mixes literal text and an enclosed
	 * expression, which evaluation joins into the value "1 2", as XQIConnectionTest expects.
	 */
	private final List<XQueryExpression> value;

	public XQueryAttribute(final PositionInfo pos, final QNameExpr name, final List<XQueryExpression> value) {
		super(pos);
		this.name = name;
		this.value = value;
	}

	public QNameExpr getName() {
		return this.name;
	}

	public List<XQueryExpression> getValue() {
		return this.value;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
