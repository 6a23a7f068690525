/*
 * Represents a computed namespace constructor, namespace prefix {uri}, as a primary expression
 * node carrying the prefix and URI as plain strings.
 */
package de.fraunhofer.ipsi.xquery.tree.xml;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryPrimaryExprAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Computed namespace constructor namespace prefix {uri}.
 */
public class XQueryCompNSConstructor extends XQueryPrimaryExprAbstract {

	private final String prefix;
	/**
	 * The URI is a plain string rather than an expression list, so this node has no child
	 * expressions for a visitor to walk.
	 */
	private final String uri;

	public XQueryCompNSConstructor(final PositionInfo pos, final String prefix, final String uri) {
		super(pos);
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getUri() {
		return this.uri;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
