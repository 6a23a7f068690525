/*
 * Prolog declaration node recording the empty-order mode of a query prolog with its source
 * position. acceptVisitor passes it to a module-and-prolog visitor, which reads the mode through
 * getMode.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.EmptyOrderEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

public class XQueryEmptyOrderDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Empty order modes.
	 */
	private final EmptyOrderEnum mode;

	/**
	 * Creates instance of a {@link XQueryEmptyOrderDecl}.
	 * 
	 * @param pos
	 * @param mode
	 */
	public XQueryEmptyOrderDecl(final PositionInfo pos, final EmptyOrderEnum mode) {
		super(pos);
		// Stored unchecked and final, so the mode cannot change after construction.
		this.mode = mode;
	}

	/**
	 * Returns the mode.
	 * 
	 * @return
	 */
	public EmptyOrderEnum getMode() {
		return this.mode;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
