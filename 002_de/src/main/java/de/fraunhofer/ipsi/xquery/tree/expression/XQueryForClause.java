/*
 * Holds the bindings of a FLWOR 'for' clause in source order. The constructor seeds the list with
 * one binding, and add appends further ones. getBindings returns the live list itself, so changes
 * made through it reach the clause. Each binding can carry a positional variable next to its main
 * one.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.ArrayList;
import java.util.List;

public class XQueryForClause extends XQueryNodeAbstract {
	public static class XQueryForBinding extends XQueryBinding {

		/**
		 * Extra variable bound alongside the main one; the constructor stores it as given, null
		 * included.
		 */
		private final XQueryVariable posVar;

		public XQueryForBinding(XQueryVariable var, XQueryExpression expr, XQuerySequenceType type, XQueryVariable posVar) {
			super(var, expr, type);
			this.posVar = posVar;
		}

		public XQueryVariable getPositionalVar() {
			return posVar;
		}
	}

	private final List<XQueryForBinding> bindings = new ArrayList<XQueryForBinding>();

	public XQueryForClause(PositionInfo pos, XQueryForBinding bind) {
		super(pos);
		bindings.add(bind);
	}

	public void add(XQueryForBinding bind) {
		bindings.add(bind);
	}

	public List<XQueryForBinding> getBindings() {
		return bindings;
	}
}
