package de.fraunhofer.ipsi.xquery.tree.primary;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

import java.util.ArrayList;
import java.util.List;

public class XQueryFunctionCall extends XQueryPrimaryExprAbstract {

	/**
	 * name of the function
	 */
	private final QNameExpr name;
	/**
	 * List of arguments
	 */
	private final List<XQueryExpression> expressionList;

	/**
	 * Creates instance of a {@link XQueryFunctionCall}.
	 * 
	 * @param pos
	 * @param n
	 * @param l
	 */
	public XQueryFunctionCall(final PositionInfo pos, final QNameExpr n, final List<XQueryExpression> l) {
		super(pos);

		this.name = n;

		// A null argument list is replaced by an empty list, so getExpressions never returns null
		// and a call with no arguments has size zero.
		if (l != null) {
			// The given list is kept, not copied, so later changes by the caller show up in this
			// node.
			this.expressionList = l;
		} else {
			this.expressionList = new ArrayList<XQueryExpression>();
		}
	}

	/**
	 * Returns the name of the function.
	 * 
	 * @return
	 */
	public QNameExpr getFunctionName() {
		return this.name;
	}

	/**
	 * Returns the list of the function arguments as {@link List} of {@link XQueryExpression}.
	 * 
	 * @return
	 */
	public List<XQueryExpression> getExpressions() {
		return this.expressionList;
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
	
}
