/*
 * Holds the order specifications of a FLWOR 'order by' together with a stable flag. The list is
 * kept as passed, not copied, so later changes by the caller show through getOrderSpecLists.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/*
 * This class represents the orderBy statement in the FLWOR expression
 */
public class XQueryOrderBy extends XQueryNodeAbstract {

	private final List<XQueryOrderSpec> sortSpecList;
	private final boolean stable;

	public XQueryOrderBy(PositionInfo pos, List<XQueryOrderSpec> ssl, boolean stable) {
		super(pos);
		sortSpecList = ssl;
		this.stable = stable;
	}

	/**
	 * With no flag given, the clause is built as not stable.
	 */
	public XQueryOrderBy(PositionInfo pos, List<XQueryOrderSpec> ssl) {
		this(pos, ssl, false);
	}

	public List<XQueryOrderSpec> getOrderSpecLists() {
		return sortSpecList;
	}

	public boolean isStable() {
		return stable;
	}
}
