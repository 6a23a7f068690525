package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

import java.util.List;

/**
 * Direct element constructor <name attrs>content</name>. The attributes include the namespace
 * declaration attributes (xmlns, xmlns:p); the content holds literal text, enclosed expressions
 * and nested constructors in document order.
 */
public class XQueryElementConstructor extends XQueryPrimaryExprAbstract {

	private final QNameExpr name;
	private final List<XQueryAttribute> attributes;
	private final List<XQueryExpression> content;

	public XQueryElementConstructor(final PositionInfo pos, final QNameExpr name, final List<XQueryAttribute> attributes, final List<XQueryExpression> content) {
		super(pos);
		this.name = name;
		this.attributes = attributes;
		this.content = content;
	}

	public QNameExpr getName() {
		return this.name;
	}

	public List<XQueryAttribute> getAttributes() {
		return this.attributes;
	}

	public List<XQueryExpression> getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
