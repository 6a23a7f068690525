/*
 * Syntax tree node holding one atomic literal and its source position. appendString can lengthen a
 * string literal in place, so later getLiteral calls see the joined value.
 */
package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryLiteral extends XQueryPrimaryExprAbstract {

	/**
	 * the Literal
	 */
	private XDT_AnyAtomicType literal;

	/**
	 * Creates instance of a {@link XQueryLiteral}.
	 * 
	 * @param pos
	 * @param o
	 */
	public XQueryLiteral(final PositionInfo pos, final XDT_AnyAtomicType o) {
		super(pos);

		this.literal = o;
	}

	/**
	 * Literals of other types are left unchanged. For a string, "ab" plus "c" stores a new
	 * XS_String "abc" in place of the old value.
	 */
	public void appendString(final String s) {
		if (this.literal instanceof XS_String) {
			this.literal = new XS_String(((XS_String) this.literal).stringValue() + s);
		}
	}

	/**
	 * Returns the literal.
	 * 
	 * @return
	 */
	public XDT_AnyAtomicType getLiteral() {
		return this.literal;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
