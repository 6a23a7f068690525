/*
 * Represents a computed document constructor, document {content}, as a primary expression node
 * holding the enclosed expressions whose results become the document's children.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Computed document constructor document {content}.
 */
public class XQueryComputedDocumentConstructor extends XQueryPrimaryExprAbstract {

	private final List<XQueryExpression> content;

	public XQueryComputedDocumentConstructor(final PositionInfo pos, final List<XQueryExpression> content) {
		super(pos);
		// No null or empty check is made here; an empty list is kept as it is.
		this.content = content;
	}

	public List<XQueryExpression> getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
