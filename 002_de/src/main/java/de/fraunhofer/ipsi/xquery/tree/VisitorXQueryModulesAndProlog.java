/*
 * Declares one process overload per module and prolog node kind, so that a node's acceptVisitor
 * call can dispatch back to the handler for its own type. In the static-context visitor,
 * process(XQueryProlog) first checks each single-occurrence declaration, then visits namespaces,
 * schema and module imports, variables, functions and options in that order. Any method may throw
 * XQueryException to report a static error.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryBaseURIDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryConstructionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryCopyNamespacesDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultCollationDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultOrderingDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryEmptyOrderDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryFunctionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryOptionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQuerySchemaImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVarDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVersionDecl;

/**
 * 
 * This interface defines all methods from the visitor pattern to
 * visit nodes from the Syntax-Tree regarding the modules and prolog part.
 * Implementing classes must satisfy this purpose (visitor pattern).  
 *
 */
public interface VisitorXQueryModulesAndProlog {

	public void process(XQuery op) throws XQueryException;

	/**
	 * The module declaration is visited before the prolog, because its target namespace is used to
	 * check each declared function and variable.
	 */
	public void process(XQueryLibraryModule op) throws XQueryException;

	public void process(XQueryModuleDecl op) throws XQueryException;

	/**
	 * The static-context visitor accepts only the quoted literal "1.0".
	 */
	public void process(XQueryVersionDecl op) throws XQueryException;

	/**
	 * The static-context visitor stores the collation, then always throws an unknown-collation
	 * error.
	 */
	public void process(XQueryDefaultCollationDecl op) throws XQueryException;

	/**
	 * An empty literal sets the default namespace to null.
	 */
	public void process(XQueryDefaultNamespaceDecl op) throws XQueryException;

	public void process(XQueryConstructionDecl op) throws XQueryException;

	public void process(XQueryDefaultOrderingDecl op) throws XQueryException;

	public void process(XQueryOptionDecl op) throws XQueryException;

	public void process(XQueryCopyNamespacesDecl op) throws XQueryException;

	public void process(XQueryEmptyOrderDecl op) throws XQueryException;

	public void process(XQueryFunctionDecl op) throws XQueryException;

	public void process(XQueryNamespaceDecl op) throws XQueryException;

	public void process(XQuerySchemaImport op) throws XQueryException;

	/**
	 * A repeated target namespace is rejected; a module missing from the registry is parsed from
	 * its first location literal.
	 */
	public void process(XQueryModuleImport op) throws XQueryException;

	public void process(XQueryVarDecl op) throws XQueryException;

	public void process(XQueryProlog op) throws XQueryException;

	public void process(XQueryBaseURIDecl op) throws XQueryException;
		
}
