package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

/**
 * Prolog node for an option declaration: a qualified option name plus its value as a raw string.
 * Both are stored unchanged for whichever visitor interprets them.
 */
public class XQueryOptionDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Name of the option.
	 */
	private final QNameExpr option;

	/**
	 * The literal.
	 */
	private final String literal;

	/**
	 * Creates instance of a {@link XQueryOptionDecl}.
	 * 
	 * @param pos
	 * @param option
	 * @param literal
	 */
	public XQueryOptionDecl(final PositionInfo pos, final QNameExpr option, final String literal) {
		super(pos);
		this.option = option;
		this.literal = literal;
	}

	/**
	 * Returns the option. ("the name")
	 * 
	 * @return
	 */
	public QNameExpr getOption() {
		return this.option;
	}

	/**
	 * Returns the literal.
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
