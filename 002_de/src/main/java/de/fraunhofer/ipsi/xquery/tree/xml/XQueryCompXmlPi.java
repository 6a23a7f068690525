/*
 * Represents a computed processing-instruction constructor in one of two forms, a fixed target or
 * a computed name, plus its content expressions; the constructor used decides which of the two
 * fields is null.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Computed processing instruction constructor: processing-instruction target {content} or
 * processing-instruction {nameExpr} {content}. Exactly one of target and name expression is set.
 */
public class XQueryCompXmlPi extends XQueryPrimaryExprAbstract {

	private final String target;
	private final List<XQueryExpression> nameExpr;
	private final List<XQueryExpression> content;

	public XQueryCompXmlPi(final PositionInfo pos, final String target, final List<XQueryExpression> content) {
		super(pos);
		this.target = target;
		// The fixed-target form leaves the name expression null, so visitors test getTarget for
		// null to tell the forms apart.
		this.nameExpr = null;
		this.content = content;
	}

	public XQueryCompXmlPi(final PositionInfo pos, final List<XQueryExpression> nameExpr, final List<XQueryExpression> content) {
		super(pos);
		// The computed-name form leaves target null; the name list holds the expressions whose
		// result names the instruction when the query runs.
		this.target = null;
		this.nameExpr = nameExpr;
		this.content = content;
	}

	public String getTarget() {
		return this.target;
	}

	public List<XQueryExpression> getNameExpr() {
		return this.nameExpr;
	}

	public List<XQueryExpression> getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
