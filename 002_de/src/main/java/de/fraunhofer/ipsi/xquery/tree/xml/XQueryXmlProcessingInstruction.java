/*
 * Represents a direct processing-instruction constructor <?target content?> as a primary
 * expression node; both target and content are literal strings fixed at parse time, unlike the
 * computed form.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Direct processing instruction constructor <?target content?>.
 */
public class XQueryXmlProcessingInstruction extends XQueryPrimaryExprAbstract {

	private final String target;
	private final String content;

	public XQueryXmlProcessingInstruction(final PositionInfo pos, final String target, final String content) {
		super(pos);
		this.target = target;
		// Neither string is checked here; null or empty content is stored without error.
		this.content = content;
	}

	public String getTarget() {
		return this.target;
	}

	public String getContent() {
		return this.content;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
