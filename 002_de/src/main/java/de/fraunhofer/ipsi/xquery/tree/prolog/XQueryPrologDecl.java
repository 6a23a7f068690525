package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNode;

/**
 * A declaration or import of the prolog.
 */
public interface XQueryPrologDecl extends XQueryNode {

	/**
	 * accepts a VisitorXQueryModulesAndProlog; the declaration calls back with its concrete type.
	 * @param visitor the visitor
	 * @throws XQueryException any exception during processing.
	 */
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException;
}
