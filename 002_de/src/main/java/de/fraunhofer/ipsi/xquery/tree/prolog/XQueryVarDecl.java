/*
 * Describes a prolog variable declaration: the variable, its declared sequence type and its
 * initialising expression are fixed at construction, while a signature and a static and an
 * evaluation context are attached afterwards through setters. Those three start null, so their
 * getters return null until the matching setter has run.
 */
package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Abstract representation of a variable declaration (part of an XQuery prolog).
 */
public class XQueryVarDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	private final XQueryVariable var;
	/**
	 * May be null if the constructor got null; nothing here checks it.
	 */
	private final XQuerySequenceType datatype;
	private final XQueryExpression expr;
	private QNameExpr sig;
	/**
	 * Stored by reference and replaceable at any time; the declaration keeps whatever context
	 * object was last set.
	 */
	private StaticContext staticContext; 
	private EvaluationContext dynamicContext;
	
	public XQueryVarDecl(PositionInfo p, XQueryVariable var,
                                         XQuerySequenceType datatype,
                                         XQueryExpression expr) {
		super(p);
		this.var = var;
		this.datatype = datatype;
		this.expr = expr;
	}
	
	/**
	 * An absent expression is what marks the variable as external; for example, constructing with
	 * expr null makes this true and getExpression return null.
	 */
	public boolean isExternal() {
		return (this.expr == null);
	}
	
	public XQueryVariable getVariable() {
		return this.var;
	}
	
	public XQuerySequenceType getDatatype() {
		return this.datatype;
	}
	
	public XQueryExpression getExpression() {
		return this.expr;
	}

	public QNameExpr getSignature() {
		return this.sig;
	}

	public void setSignature(QNameExpr sig) {
		this.sig = sig;
	}
	
	public StaticContext getStaticContext() {
		return staticContext;
	}

	public void setStaticContext(StaticContext staticContext) {
		this.staticContext = staticContext;
	}
	
	public EvaluationContext getDynamicContext() {
		return dynamicContext;
	}

	public void setDynamicContext(EvaluationContext dynamicContext) {
		this.dynamicContext = dynamicContext;
	}
	
	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog v) throws XQueryException {
		v.process(this);
	}
	
}
