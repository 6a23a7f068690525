/*
 * Collects the declarations of one prolog: a single version slot plus one list per declaration
 * kind, filled by the add methods as declarations are met and read back through the getters. Each
 * add appends, so order of arrival is kept and repeats of the same kind are all retained rather
 * than rejected. The getters return the live lists, so a caller that changes a returned list
 * changes the prolog itself. acceptVisitor hands the whole prolog to a visitor in one call.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract representation of an XQuery prolog.
 */
public class XQueryProlog extends XQueryNodeAbstract {

	/**
	 * Stays null until setVersion is called; a later call replaces the earlier declaration instead
	 * of keeping both.
	 */
	private XQueryVersionDecl version;
	private final List<XQueryDefaultCollationDecl> defaultCollationDecl;
	/**
	 * Element and function default namespaces share one declaration type, so only the add method
	 * used decides which of these two lists receives a declaration.
	 */
	private final List<XQueryDefaultNamespaceDecl> defaultElementNamespaceDecl;
	private final List<XQueryDefaultNamespaceDecl> defaultFunctionNamespaceDecl;
	private final List<XQueryBaseURIDecl> baseURIDecl;
	private final List<XQueryConstructionDecl> constructionDecl;
	private final List<XQueryDefaultOrderingDecl> orderingDecl;
	private final List<XQueryNamespaceDecl> namespaceDecls;
	private final List<XQuerySchemaImport> schemaImports;
	private final List<XQueryModuleImport> moduleImports;
	private final List<XQueryVarDecl> varDecls;
	private final List<XQueryFunctionDecl> functionDecls;
	private final List<XQueryOptionDecl> optionDecls;
	private final List<XQueryEmptyOrderDecl> emptyOrderDecl;
	private final List<XQueryCopyNamespacesDecl> copyNamespacesDecl;
	
	/**
	 * The prolog gets a freshly built position object rather than one passed in, and every list
	 * starts empty, so the getters never return null lists.
	 */
	public XQueryProlog() {
		super(new PositionInfoImpl());
		this.defaultCollationDecl = new ArrayList<XQueryDefaultCollationDecl>();
		this.defaultElementNamespaceDecl = new ArrayList<XQueryDefaultNamespaceDecl>();
		this.defaultFunctionNamespaceDecl = new ArrayList<XQueryDefaultNamespaceDecl>();
		this.baseURIDecl = new ArrayList<XQueryBaseURIDecl>();
		this.constructionDecl = new ArrayList<XQueryConstructionDecl>();
		this.orderingDecl = new ArrayList<XQueryDefaultOrderingDecl>();
		this.namespaceDecls =new ArrayList<XQueryNamespaceDecl>();
		this.schemaImports = new ArrayList<XQuerySchemaImport>();
		this.moduleImports = new ArrayList<XQueryModuleImport>();
		this.varDecls = new ArrayList<XQueryVarDecl>();
		this.functionDecls = new ArrayList<XQueryFunctionDecl>();
		this.optionDecls = new ArrayList<XQueryOptionDecl>();
		this.emptyOrderDecl = new ArrayList<XQueryEmptyOrderDecl>();
		this.copyNamespacesDecl = new ArrayList<XQueryCopyNamespacesDecl>();
	}
	
	public void setVersion(XQueryVersionDecl decl) {
		this.version = decl;
	}
	
	public void addDefaultElementNamespace(XQueryDefaultNamespaceDecl decl) {
		this.defaultElementNamespaceDecl.add(decl);
	}
	
	public void addDefaultFunctionNamespace(XQueryDefaultNamespaceDecl decl) {
		this.defaultFunctionNamespaceDecl.add(decl);
	}

	/**
	 * The add methods do no checking, so a null argument is appended like any other and readers of
	 * the lists may meet null entries.
	 */
	public void add(XQueryDefaultCollationDecl decl) {
		this.defaultCollationDecl.add(decl);
	}
	
	public void add(XQueryBaseURIDecl decl) {
		this.baseURIDecl.add(decl);
	}
	
	public void add(XQueryConstructionDecl decl) {
		this.constructionDecl.add(decl);
	}
	
	public void add(XQueryDefaultOrderingDecl decl) {
		this.orderingDecl.add(decl);
	}

	public void add(XQueryNamespaceDecl decl) {
		this.namespaceDecls.add(decl);
	}
	
	public void add(XQuerySchemaImport xqsi) {
		this.schemaImports.add(xqsi);
	}
	
	public void add(XQueryModuleImport xqmi) {
		this.moduleImports.add(xqmi);
	}
	
	public void add(XQueryVarDecl decl) {
		this.varDecls.add(decl);
	}
	
	public void add(XQueryFunctionDecl decl) {
		this.functionDecls.add(decl);
	}
	
	public void add(XQueryOptionDecl decl) {
		this.optionDecls.add(decl);
	}
	
	public void add(XQueryEmptyOrderDecl decl) {
		this.emptyOrderDecl.add(decl);
	}
	
	public void add(XQueryCopyNamespacesDecl decl) {
		this.copyNamespacesDecl.add(decl);
	}
	
	public XQueryVersionDecl getVersion() {
		return this.version;
	}
	
	/**
	 * Returns the stored list itself, not a copy; with no default element namespace declared it is
	 * empty.
	 */
	public List<XQueryDefaultNamespaceDecl> getDefaultElementNamespace() {
		return this.defaultElementNamespaceDecl;
	}
	
	public List<XQueryDefaultNamespaceDecl> getDefaultFunctionNamespace() {
		return this.defaultFunctionNamespaceDecl;
	}
	
	public List<XQueryDefaultCollationDecl> getDefaultCollation() {
		return this.defaultCollationDecl;
	}
	
	public List<XQueryBaseURIDecl> getBaseURI() {
		return this.baseURIDecl;
	}
	
	public List<XQueryConstructionDecl> getConstructionMode() {
		return this.constructionDecl;
	}
	
	public List<XQueryDefaultOrderingDecl> getOrderingMode() {
		return this.orderingDecl;
	}

	public List<XQueryNamespaceDecl> getNamespaceDecls() {
		return this.namespaceDecls;
	}
	
	public List<XQuerySchemaImport> getSchemaImports() {
		return this.schemaImports;
	}
	
	public List<XQueryModuleImport> getModuleImports() {
		return this.moduleImports;
	}
	
	/**
	 * Despite the Defns name, this is the same list that add(XQueryVarDecl) fills.
	 */
	public List<XQueryVarDecl> getVarDefns() {
		return this.varDecls;
	}
	
	public List<XQueryFunctionDecl> getFunctionDefns() {
		return this.functionDecls;
	}
	
	public List<XQueryOptionDecl> getOptionDecl() {
		return this.optionDecls;
	}
	
	public List<XQueryEmptyOrderDecl> getEmptyOrderDecl() {
		return this.emptyOrderDecl;
	}
	
	public List<XQueryCopyNamespacesDecl> getCopyNamespacesDecl() {
		return this.copyNamespacesDecl;
	}

	/**
	 * Unlike the declaration classes, the prolog is not itself a prolog declaration, yet it joins
	 * the same visitor through its own process overload.
	 */
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
