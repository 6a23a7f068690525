/*
 * Keeps the text of a CDATA section from direct element content as a primary expression node that
 * a visitor reaches through double dispatch.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * CDATA section <![CDATA[...]]> in the content of a direct element constructor.
 */
public class XQueryCdataSection extends XQueryPrimaryExprAbstract {

	/**
	 * Holds only the text; the node has no child expressions, so visitors need not descend
	 * further.
	 */
	private final String content;

	public XQueryCdataSection(final PositionInfo pos, final String content) {
		super(pos);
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
