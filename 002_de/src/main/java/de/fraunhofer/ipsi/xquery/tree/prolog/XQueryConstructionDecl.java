package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.ConstructionModeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Prolog node that only records the construction mode. It does not itself change how nodes are
 * constructed.
 */
public class XQueryConstructionDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * The mode of the declaration.
	 */
	private final ConstructionModeEnum mode;

	/**
	 * Creates instance of a {@link XQueryConstructionDecl}.
	 * 
	 * @param pos
	 * @param mode
	 */
	public XQueryConstructionDecl(final PositionInfo pos, final ConstructionModeEnum mode) {
		super(pos);
		this.mode = mode;
	}

	/**
	 * Returns the mode;
	 * 
	 * @return
	 */
	public ConstructionModeEnum getMode() {
		return this.mode;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
