/*
 * Collects the bindings of a FLWOR 'let' clause in source order, starting with the one given to
 * the constructor; these are plain XQueryBinding objects without a positional variable.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * This class represents the 'let' part of the FLWOR expression
 */
public class XQueryLetClause extends XQueryNodeAbstract {

	/**
	 * getBindings hands out this list itself, not a copy.
	 */
	private final List<XQueryBinding> bindings = new ArrayList<XQueryBinding>();

	public XQueryLetClause(PositionInfo pos, XQueryBinding bind) {
		super(pos);
		bindings.add(bind);
	}

	public void add(XQueryBinding bind) {
		bindings.add(bind);
	}

	public List<XQueryBinding> getBindings() {
		return bindings;
	}
}
