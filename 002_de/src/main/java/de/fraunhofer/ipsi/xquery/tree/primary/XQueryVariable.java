package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

public class XQueryVariable extends XQueryPrimaryExprAbstract {

	/**
	 * name of the variable
	 */
	private final QNameExpr name;

	/**
	 * Creates instance of a {@link XQueryVariable}.
	 * @param pos
	 * @param n
	 */
	public XQueryVariable(final PositionInfo pos, final String n) {
		super(pos);
		
		// The first QNameExpr argument is always null here. The whole name string n goes into the
		// second.
		this.name = new QNameExpr(null, n);
	}

	/**
	 * Returns the name of the variable;
	 * 
	 * @return
	 */
	public QNameExpr getName() {
		return this.name;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
