package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xpathDatatypes.XS_AnyURI;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Abstract representation of a module declaration (part of an XQuery library module).
 */
public class XQueryModuleDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final XS_NCName name;
	private final XS_AnyURI targetNamespace;
	
	/**
	 * Both values are stored as given without checks. They are never changed after construction.
	 */
	public XQueryModuleDecl(PositionInfo p, XS_NCName name, XS_AnyURI targetNamespace) {
		super(p);
		this.name = name;
		this.targetNamespace = targetNamespace;
	}
	
	public XS_NCName getName() {
		return this.name;
	}
	
	public XS_AnyURI getTargetNamespace() {
		return this.targetNamespace;
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		// Dispatches to the visitor overload for module declarations. Overload choice uses the
		// static type, so each class keeps this method.
		v.process(this);
	}
	
}
