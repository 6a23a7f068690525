/*
 * Records a schema import: an optional prefix, a flag for the default namespace case, the target
 * literal, and a list of location literals, all fixed once constructed, with visitor dispatch to
 * the matching process overload.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * Abstract representation of a schema import declaration (part of an XQuery prolog).
 */
public class XQuerySchemaImport extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final String prefix;
	/**
	 * Kept separately from prefix; the constructor accepts any combination of the two without
	 * checking.
	 */
	private final boolean isDefaultNS;
	private final String literal;
	private final List<String> atLiterals;
	
	public XQuerySchemaImport(PositionInfo p, String prefix,
                                              boolean isDefaultNS,
                                              String literal,
                                              List<String> atLiterals) {
		super(p);
		this.prefix = prefix;
		this.isDefaultNS = isDefaultNS;
		this.literal = literal;
		// The list reference is kept as given, with no copy, so later changes by whoever built it
		// show through getAtLiterals.
		this.atLiterals = atLiterals;
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public boolean isDefaultNS() {
		return this.isDefaultNS;
	}
	
	public String getLiteral() {
		return this.literal;
	}
	
	public List<String> getAtLiterals() {
		return this.atLiterals;
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
