package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Prolog node holding the collation from the declaration as a raw string. It is neither validated
 * nor resolved against the base URI here.
 */
public class XQueryDefaultCollationDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * String literal
	 */
	private final String literal;

	/**
	 * Creates instance of a {@link XQueryDefaultCollationDecl}.
	 * @param pos
	 * @param literal
	 */
	public XQueryDefaultCollationDecl(PositionInfo pos, String literal) {
		super(pos);
		this.literal = literal;
	}

	/**
	 * Returns the literal as String.
	 * @return
	 */
	public String getLiteral() {
		return this.literal;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
