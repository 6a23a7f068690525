/*
 * Holds a module declaration's name and target namespace as immutable strings set once by the
 * constructor, and hands itself to a prolog visitor through acceptVisitor.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Abstract representation of a module declaration (part of an XQuery library module).
 */
public class XQueryModuleDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final String name;
	private final String targetNamespace;
	
	public XQueryModuleDecl(PositionInfo p, String name, String targetNamespace) {
		super(p);
		this.name = name;
		this.targetNamespace = targetNamespace;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getTargetNamespace() {
		return this.targetNamespace;
	}
	
	/**
	 * Passing this selects, at compile time, the process overload whose parameter matches this
	 * class.
	 */
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
