package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Prolog node for the base URI declaration. The literal is kept as a raw string and is neither
 * checked nor resolved here.
 */
public class XQueryBaseURIDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * String literal
	 */
	private final String literal;

	/**
	 * Creates instance of a {@link XQueryBaseURIDecl}.
	 * 
	 * @param pos
	 * @param literal
	 */
	public XQueryBaseURIDecl(PositionInfo pos, String literal) {
		super(pos);
		this.literal = literal;
	}

	/**
	 * Returns the literal as String.
	 * 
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
