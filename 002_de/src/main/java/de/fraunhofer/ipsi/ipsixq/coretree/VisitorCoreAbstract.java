/*
 * Default VisitorCore in which each of 23 overloads throws RuntimeException. A subclass overrides
 * only the node kinds it supports and fails at once when any other kind reaches it.
 * process(CoreExtensionExpr) gets no body here, so every concrete subclass must supply it. The
 * class is package-private, so only visitors in the coretree package can extend it.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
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

abstract class VisitorCoreAbstract implements VisitorCore {

	@Override
	public void process(CoreCastExpr node) throws XQueryException {
		// The exception is unchecked rather than an XQueryException, so it passes through catch
		// blocks that handle only XQueryException, such as the one in
		// CoreExpressionAbstract.toString. It carries only the fixed message, not the node.
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreCastableExpr node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreConditionalExpr node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreForClause node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreLetClause node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreLogicalOperator node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreQuantifiedExpr node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreTypeSwitch node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreValidateExpr node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreFunctionCall node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	/**
	 * Each overload stands alone. A subclass that overrides the CoreLiteral case still throws for
	 * CoreVariable unless that case is overridden too.
	 */
	@Override
	public void process(CoreLiteral node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreParenthesizedExpr node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreVariable node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreComputedAttributeConstructor node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreComputedElementConstructor node) throws XQueryException {
		// Computed constructors get the same default, so a visitor that reaches a constructor it
		// does not override stops there.
		throw new RuntimeException("not implemented!");		
	}

	@Override
	public void process(CoreComputedDocumentConstructor node) throws XQueryException {
		throw new RuntimeException("not implemented!");		
	}

	@Override
	public void process(CoreComputedTextConstructor node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreComputedXmlComment node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreCompNSConstructor node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreCompXmlPi node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreAxisStep node) throws XQueryException {
		// Path steps and node tests fall back to the same throw. Handling a full path means
		// overriding the step and both test kinds.
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreKindTest node) throws XQueryException {
		throw new RuntimeException("not implemented!");
	}

	@Override
	public void process(CoreNameTest node) throws XQueryException {
		// This is the last default. A node kind added to VisitorCore needs its own default here,
		// or, as with CoreExtensionExpr, every concrete subclass must implement it.
		throw new RuntimeException("not implemented!");
	}
}
