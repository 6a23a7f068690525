/*
 * Represents a computed attribute constructor with either a static QName or computed name
 * expressions, plus the value's content expressions; which constructor ran decides which of the
 * two name fields stays null.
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
 * Computed attribute constructor: attribute name {value} or attribute {nameExpr} {value}.
 * Exactly one of name and name expression is set.
 */
public class XQueryComputedAttributeConstructor extends XQueryPrimaryExprAbstract {

	private final QNameExpr name;
	private final List<XQueryExpression> nameExpr;
	private final List<XQueryExpression> content;

	public XQueryComputedAttributeConstructor(final PositionInfo pos, final QNameExpr name, final List<XQueryExpression> content) {
		super(pos);
		this.name = name;
		// Static-name form, e.g. attribute n { 'x' }: nameExpr is null and content holds the value
		// expressions.
		this.nameExpr = null;
		this.content = content;
	}

	public XQueryComputedAttributeConstructor(final PositionInfo pos, final List<XQueryExpression> nameExpr, final List<XQueryExpression> content) {
		super(pos);
		// Computed-name form: name is null, so visitors branch on getName() == null before reading
		// the QName.
		this.name = null;
		this.nameExpr = nameExpr;
		this.content = content;
	}

	public QNameExpr getName() {
		return this.name;
	}

	public List<XQueryExpression> getNameExpr() {
		return this.nameExpr;
	}

	/**
	 * Content is kept as given; neither constructor checks for null or empty lists.
	 */
	public List<XQueryExpression> getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
