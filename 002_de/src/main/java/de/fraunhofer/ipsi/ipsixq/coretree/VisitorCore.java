/*
 * Declares one process overload per core tree node kind, 24 in all, so a traversal handles each
 * kind in its own method. The overload is picked by the argument's static type, and there is no
 * overload taking CoreExpression. Dispatch therefore has to come from each node's acceptVisitor,
 * which CoreExpressionAbstract runs for inferType, evaluate, transform and toString. Every method
 * returns void, so a visitor hands its outcome back through the node's setters, such as
 * setDatatype and setTransformed.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreExtensionExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreForClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLetClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLogicalOperator;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreQuantifiedExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreTypeSwitch;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreValidateExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreFunctionCall;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreLiteral;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreParenthesizedExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreCompNSConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreCompXmlPi;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedAttributeConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedDocumentConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedElementConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedTextConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedXmlComment;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreAxisStep;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreKindTest;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreNameTest;
import de.fraunhofer.ipsi.xquery.api.XQueryException;

public interface VisitorCore {
	/**
	 * Expression forms: casts, conditionals, for and let clauses, logical and quantified
	 * operators, type switches and validation.
	 */
	public void process(CoreCastExpr node) throws XQueryException;

	public void process(CoreCastableExpr node) throws XQueryException;

	public void process(CoreConditionalExpr node) throws XQueryException;

	public void process(CoreForClause node) throws XQueryException;

	public void process(CoreLetClause node) throws XQueryException;

	public void process(CoreLogicalOperator node) throws XQueryException;

	public void process(CoreQuantifiedExpr node) throws XQueryException;

	public void process(CoreTypeSwitch node) throws XQueryException;

	public void process(CoreValidateExpr node) throws XQueryException;

	/**
	 * This is the one kind VisitorCoreAbstract gives no default for, so every concrete visitor
	 * built on that class must implement it.
	 */
	public void process(CoreExtensionExpr node) throws XQueryException;

	/**
	 * Primary expressions: function calls, literals, parenthesized expressions and variable
	 * references.
	 */
	public void process(CoreFunctionCall node) throws XQueryException;

	public void process(CoreLiteral node) throws XQueryException;

	public void process(CoreParenthesizedExpr node) throws XQueryException;

	public void process(CoreVariable node) throws XQueryException;

	/**
	 * Computed node constructors, one overload per constructor kind.
	 */
	public void process(CoreComputedAttributeConstructor node) throws XQueryException;

	public void process(CoreComputedElementConstructor node) throws XQueryException;

	public void process(CoreComputedDocumentConstructor node) throws XQueryException;

	public void process(CoreComputedTextConstructor node) throws XQueryException;

	public void process(CoreComputedXmlComment node) throws XQueryException;

	public void process(CoreCompNSConstructor node) throws XQueryException;

	public void process(CoreCompXmlPi node) throws XQueryException;

	/**
	 * Axis steps and the kind and name tests.
	 */
	public void process(CoreAxisStep node) throws XQueryException;

	public void process(CoreKindTest node) throws XQueryException;

	public void process(CoreNameTest node) throws XQueryException;
}
