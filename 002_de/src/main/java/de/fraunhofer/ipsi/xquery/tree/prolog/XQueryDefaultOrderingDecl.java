/*
 * Prolog declaration node recording the default ordering mode given in a query prolog, together
 * with its source position. A visitor of modules and prologs receives it through acceptVisitor and
 * reads the mode with getMode.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OrderingModeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryDefaultOrderingDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Ordering mode.
	 */
	private final OrderingModeEnum mode;

	/**
	 * Creates instance of a {@link XQueryDefaultOrderingDecl}.
	 * 
	 * @param pos
	 * @param mode
	 */
	public XQueryDefaultOrderingDecl(final PositionInfo pos, final OrderingModeEnum mode) {
		super(pos);
		// The mode is stored as given, null included; no check is made here.
		this.mode = mode;
	}

	/**
	 * Returns the ordering mode.
	 * 
	 * @return
	 */
	public OrderingModeEnum getMode() {
		return this.mode;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
