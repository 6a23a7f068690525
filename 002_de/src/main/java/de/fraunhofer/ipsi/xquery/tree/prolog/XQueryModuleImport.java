package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryLibraryModule;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Class for module import
 * 
 * ModuleImport ::= "import" "module" "namespace" NCName "=" URILiteral (
 * "at" URILiteral ("," URILiteral)*)?
 * 
 */
public class XQueryModuleImport extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Prefix of the namespace URI.
	 */
	private final String prefix;

	/**
	 * String literal with the namespace URI.
	 */
	private final String literal;

	/**
	 * URI literals given after "at".
	 */
	private final List<String> atLiterals;

	/**
	 * Referenced module-
	 */
	private XQueryLibraryModule module;

	/**
	 * Creates instance of a {@link XQueryModuleImport}.
	 * 
	 * @param pos
	 * @param prefix
	 * @param literal
	 * @param atLiterals
	 */
	public XQueryModuleImport(PositionInfo pos, String prefix, String literal, List<String> atLiterals) {
		super(pos);
		this.prefix = prefix;
		this.literal = literal;
		// Stored as given with no null check. The "at" part is optional, so callers cannot rely on
		// atLiterals being non-null or non-empty.
		this.atLiterals = atLiterals;
	}

	/**
	 * Returns the prefix of the namespace URI.
	 * 
	 * @return
	 */
	public String getPrefix() {
		return this.prefix;
	}

	/**
	 * Returns the String literal with the namespace URI.
	 * 
	 * @return
	 */
	public String getLiteral() {
		return this.literal;
	}

	/**
	 * Returns the URI literals given after "at".
	 * 
	 * @return
	 */
	public List<String> getAtLiterals() {
		return this.atLiterals;
	}

	/**
	 * Return the module.
	 * 
	 * @return
	 */
	public XQueryLibraryModule getModule() {
		// Null until setModule is called, because the constructor never sets it.
		return this.module;
	}

	/**
	 * Sets the referenced module.
	 * 
	 * @param module
	 */
	public void setModule(XQueryLibraryModule module) {
		this.module = module;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
