/*
 * Syntax tree node for the context item expression. It holds only a source position and hands
 * itself to a visitor's process method for handling.
 */
package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryContextItemExpr extends XQueryPrimaryExprAbstract {

	public XQueryContextItemExpr(PositionInfo pos) {
		super(pos);
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}

}
