/*
 * Keeps the version string of a version declaration, fixed at construction, and dispatches to the
 * visitor's overload for this type.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Abstract representation of a version statement within an XQuery.
 */
public class XQueryVersionDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final String version;
	
	/**
	 * The string is stored as given, with no parsing or validation of its form.
	 */
	public XQueryVersionDecl(PositionInfo p, String version) {
		super(p);
		this.version = version;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
