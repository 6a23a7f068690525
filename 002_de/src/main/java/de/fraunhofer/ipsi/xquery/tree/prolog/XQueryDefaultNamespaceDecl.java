package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * One class serves every kind of default namespace declaration. The kind field tells which one
 * applies, and the literal is the namespace URI as written.
 */
public class XQueryDefaultNamespaceDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Kind of the namespace.
	 */
	private final NamespaceEnum kind;

	/**
	 * String literal.
	 */
	private final String literal;

	/**
	 * Creates instance of a {@link XQueryDefaultNamespaceDecl}.
	 * 
	 * @param pos
	 * @param kind
	 * @param literal
	 */
	public XQueryDefaultNamespaceDecl(final PositionInfo pos, final NamespaceEnum kind, final String literal) {
		super(pos);
		
		this.kind = kind;
		this.literal = literal;
	}

	/**
	 * Returns the kind of the namespace.
	 * 
	 * @return
	 */
	public NamespaceEnum getKind() {
		return this.kind;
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
