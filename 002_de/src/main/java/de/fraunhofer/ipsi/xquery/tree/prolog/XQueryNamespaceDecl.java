/*
 * Stores a namespace declaration as a name and a literal, both fixed at construction, and routes
 * visitors to their matching process overload.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Abstract representation of a namespace declaration (part of an XQuery prolog).
 */
public class XQueryNamespaceDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final String name;
	private final String literal;
	
	/**
	 * Neither argument is checked, so null values are stored and later returned unchanged by the
	 * getters.
	 */
	public XQueryNamespaceDecl(PositionInfo p, String name, String literal) {
		super(p);
		this.name = name;
		this.literal = literal;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getLiteral() {
		return this.literal;
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
