/*
 * Represents a direct comment constructor <!--...--> as a primary expression node holding the
 * literal comment text, with no child expressions to visit.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Direct comment constructor <!--...-->.
 */
public class XQueryXmlComment extends XQueryPrimaryExprAbstract {

	private final String content;

	public XQueryXmlComment(final PositionInfo pos, final String content) {
		super(pos);
		// The text is stored as given, with no check for null or for content that cannot appear in
		// a comment.
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
