/*
 * Visitor that computes, for every node of a core expression tree, the names of the variables it
 * depends on, and hoists let clauses out of for loops. Each process method visits its children
 * through optimize(expr, canReplace, parent). That helper sets the replaceable flag for the child
 * and restores it afterwards, notes whether a node constructor or non-builtin call was seen, and
 * adds the child's dependencies to the parent. process(CoreLetClause) uses that note to record
 * lets that build nodes, and process(CoreForClause) refuses to hoist them. Children are visited
 * before the for decides on hoisting, so the dependency sets it checks are complete.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCaseClause;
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
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.OverloadedFunction;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites a core expression (whose variables are unique, as after the alpha conversion): a let
 * directly inside the return of a for that does not depend on the for's variables and constructs
 * no nodes is hoisted out
 * of the loop, so it is evaluated once instead of once per item. Every node records the variables
 * it depends on; the tree is changed in place.
 */
public class VisitorCoreOptimizer
    extends VisitorCoreAbstract
{
	/**
	 * Whether the parent of the visited node can take another node in its place.
	 */
	private boolean replaceable = true;

	/**
	 * Whether a node constructor was visited since the last reset.
	 */
	private boolean constructs = false;

	/**
	 * The let clauses whose bound expression constructs nodes (or calls a function that may).
	 */
	private final Map<CoreLetClause, Boolean> constructing = new IdentityHashMap<CoreLetClause, Boolean>();

	/**
	 * Entry point. Each element is visited as replaceable and replaced in place, and the same list
	 * is returned. With a null parent, the dependencies of the top-level expressions are not
	 * collected anywhere.
	 */
	public List<CoreExpression> optimize(List<CoreExpression> list)
	    throws XQueryException
	{
		optimize(list, null);
		return list;
	}

	// ====================================================
	// Helper Methods
	// ====================================================

	/**
	 * Optimizes a child; its dependencies are added to the parent's.
	 */
	private CoreExpression optimize(CoreExpression expr, boolean canReplace, CoreExpressionAbstract parent)
	    throws XQueryException
	{
		// The flag is saved and restored so that a child's setting does not leak to its siblings
		// or to the parent's own later checks.
		boolean old = this.replaceable;
		this.replaceable = canReplace;
		// The returned node can differ from expr: a for clause can come back as the outermost let
		// hoisted above it. Callers that pass canReplace=false drop this value, which is why
		// hoisting is only allowed when canReplace is true.
		CoreExpression result = expr.transform(this);
		this.replaceable = old;
		// The check is on the original expr, not on the result. A constructor or a call that may
		// construct sets the flag, and process(CoreLetClause) reads it for the let's bound
		// expression.
		if (expr instanceof CoreComputedElementConstructor || expr instanceof CoreComputedAttributeConstructor
		    || expr instanceof CoreComputedDocumentConstructor || expr instanceof CoreComputedTextConstructor
		    || expr instanceof CoreComputedXmlComment || expr instanceof CoreCompXmlPi
		    || expr instanceof CoreCompNSConstructor
		    || (expr instanceof CoreFunctionCall && !isBuiltin((CoreFunctionCall) expr))) {
			this.constructs = true;
		}
		// The parent is null only for top-level list elements.
		if (parent != null) {
			parent.addVarDepends(((CoreExpressionAbstract) result).getVarDepends());
		}
		return result;
	}

	/**
	 * A user-defined or external function may construct nodes.
	 */
	private static boolean isBuiltin(CoreFunctionCall call)
	{
		// The call counts as builtin only if every candidate declaration is builtin or overloaded.
		// An empty declaration list therefore counts as builtin.
		for (FunctionDeclaration decl : call.getFunction()) {
			if (!(decl instanceof BuiltinFunction || decl instanceof OverloadedFunction)) {
				return false;
			}
		}
		return true;
	}

	private void optimize(List<CoreExpression> list, CoreExpressionAbstract parent)
	    throws XQueryException
	{
		// An index loop is used so that each element can be overwritten with its possibly replaced
		// node.
		for (int i = 0; i < list.size(); i++) {
			list.set(i, optimize(list.get(i), true, parent));
		}
	}

	// ===============================================
	// FLWOR
	// ===============================================

	/**
	 * for $x in E1 return let $y := E2 return E3, with E2 not depending on $x (or the position
	 * variable) and constructing no nodes, becomes let $y := E2 return for $x in E1 return E3;
	 * repeated as long as the
	 * return of the for is such a let.
	 */
	public void process(CoreForClause op)
	    throws XQueryException
	{
		// This is the flag the parent set for this for clause. Where it is false, the parent
		// discards the returned node, so a hoisted let would be lost.
		boolean canReplace = this.replaceable;
		optimize(op.getExpression(), false, op);
		op.setReturnExpression(optimize(op.getReturnExpression(), true, op));
		// The for's own variable is added after the children are visited. The check below looks at
		// the let expression's own set, not at this one.
		op.addVarDepend(op.getVariable().getName());

		CoreExpression result = op;
		CoreLetClause last = null;
		// Trace for "for $x in E1 return let $a := A return let $b := B return E3", with A and B
		// free of $x. The first pass makes $a the result. The second links $a to $b and $b to the
		// for, and the for's return becomes E3. The outcome is let $a return let $b return for $x
		// in E1 return E3, with the order of the lets kept.
		while (canReplace && op.getReturnExpression() instanceof CoreLetClause) {
			CoreLetClause let = (CoreLetClause) op.getReturnExpression();
			CoreExpressionAbstract letExpr = (CoreExpressionAbstract) let.getExpression();
			// Hoisting stops at the first let that constructs nodes or uses the loop or position
			// variable. Later independent lets stay inside the loop.
			if (this.constructing.containsKey(let) || letExpr.dependsOn(op.getVariable().getName())
			    || (op.getPositionVar() != null && letExpr.dependsOn(op.getPositionVar().getName()))) {
				break;
			}
			op.setReturnExpression(let.getReturnExpression());
			let.setReturnExpression(op);
			if (last == null) {
				result = let;
			} else {
				last.setReturnExpression(let);
			}
			last = let;
		}
		// Only the outermost hoisted let receives the for's dependencies, since it now encloses
		// the loop.
		if (last != null) {
			((CoreExpressionAbstract) result).addVarDepends(op.getVarDepends());
		}
		op.setTransformed(result);
	}

	public void process(CoreLetClause op)
	    throws XQueryException
	{
		// The enclosing let's flag is saved and reset, so that only constructors inside this let's
		// bound expression mark it.
		boolean outer = this.constructs;
		this.constructs = false;
		optimize(op.getExpression(), false, op);
		if (this.constructs) {
			this.constructing.put(op, Boolean.TRUE);
		}
		// The flag is OR-ed back, so an enclosing let still sees constructors found here.
		this.constructs |= outer;
		// The return expression is visited after the mark is decided, so constructors in it do not
		// make this let non-hoistable. They still count for the enclosing let.
		op.setReturnExpression(optimize(op.getReturnExpression(), true, op));
		op.addVarDepend(op.getVariable().getName());
		op.setTransformed(op);
	}

	public void process(CoreQuantifiedExpr op)
	    throws XQueryException
	{
		// The range expression is not replaceable, so its result is dropped. Only the satisfies
		// expression is written back.
		optimize(op.getInExpr(), false, op);
		op.setSatisfiesExpr(optimize(op.getSatisfiesExpr(), true, op));
		op.addVarDepend(op.getVar().getName());
		op.setTransformed(op);
	}

	public void process(CoreConditionalExpr op)
	    throws XQueryException
	{
		optimize(op.getEvalExpression(), op);
		// Only the else branch is written back, so only there can a for become a hoisted let. In
		// the then branch the flag is false and the for is left as is.
		optimize(op.getIfExpression(), false, op);
		if (op.getElseExpression() != null) {
			op.setElseExpression(optimize(op.getElseExpression(), true, op));
		}
		op.setTransformed(op);
	}

	public void process(CoreTypeSwitch op)
	    throws XQueryException
	{
		optimize(op.getSwitchExpression(), op);
		for (CoreCaseClause clause : op.getCaseClauses()) {
			// Case clause expressions are visited as not replaceable. The variables bound by the
			// clauses and by the switch are added to the switch's dependencies.
			optimize(clause.getExpression(), false, op);
			if (clause.getVariable() != null) {
				op.addVarDepend(clause.getVariable().getName());
			}
		}
		if (op.getDefaultExpression() != null) {
			op.setDefaultExpression(optimize(op.getDefaultExpression(), true, op));
		}
		if (op.getVariable() != null) {
			op.addVarDepend(op.getVariable().getName());
		}
		op.setTransformed(op);
	}

	public void process(CoreLogicalOperator op)
	    throws XQueryException
	{
		// Both operands are visited as not replaceable, so neither of them is rewritten.
		optimize(op.getLeft(), false, op);
		optimize(op.getRight(), false, op);
		op.setTransformed(op);
	}

	// ===============================================
	// Basic Expressions
	// ===============================================

	public void process(CoreLiteral op)
	{
		op.setTransformed(op);
	}

	public void process(CoreVariable op)
	{
		// A variable depends on its own name. This is what makes a let using a loop variable
		// non-hoistable.
		op.addVarDepend(op.getName());
		op.setTransformed(op);
	}

	public void process(CoreParenthesizedExpr op)
	    throws XQueryException
	{
		optimize(op.getExpressions(), op);
		op.setTransformed(op);
	}

	public void process(CoreFunctionCall op)
	    throws XQueryException
	{
		optimize(op.getExpressions(), op);
		op.setTransformed(op);
	}

	public void process(CoreCastExpr op)
	    throws XQueryException
	{
		optimize(op.getExpression(), false, op);
		op.setTransformed(op);
	}

	public void process(CoreCastableExpr op)
	    throws XQueryException
	{
		optimize(op.getExpression(), false, op);
		op.setTransformed(op);
	}

	public void process(CoreValidateExpr op)
	    throws XQueryException
	{
		optimize(op.getExpression(), op);
		op.setTransformed(op);
	}

	public void process(CoreExtensionExpr op)
	    throws XQueryException
	{
		optimize(op.getExpression(), op);
		op.setTransformed(op);
	}

	// ===============================================
	// Constructors
	// ===============================================

	public void process(CoreComputedElementConstructor op)
	    throws XQueryException
	{
		// Content and name expressions of constructors are never replaced. Their dependencies
		// still flow up to the constructor.
		if (op.getContent() != null) {
			optimize(op.getContent(), false, op);
		}
		if (op.hasNameExpr()) {
			optimize(op.getNameExpr(), false, op);
		}
		op.setTransformed(op);
	}

	public void process(CoreComputedAttributeConstructor op)
	    throws XQueryException
	{
		if (op.getContent() != null) {
			optimize(op.getContent(), false, op);
		}
		if (op.hasNameExpr()) {
			optimize(op.getNameExpr(), false, op);
		}
		op.setTransformed(op);
	}

	public void process(CoreComputedDocumentConstructor op)
	    throws XQueryException
	{
		optimize(op.getContent(), op);
		op.setTransformed(op);
	}

	public void process(CoreComputedTextConstructor op)
	    throws XQueryException
	{
		optimize(op.getContent(), op);
		op.setTransformed(op);
	}

	public void process(CoreComputedXmlComment op)
	    throws XQueryException
	{
		optimize(op.getContent(), op);
		op.setTransformed(op);
	}

	public void process(CoreCompXmlPi op)
	    throws XQueryException
	{
		optimize(op.getContent(), op);
		if (op.hasNameExpr()) {
			optimize(op.getName(), op);
		}
		op.setTransformed(op);
	}

	/**
	 * A namespace constructor has no children to visit and adds no dependencies.
	 */
	public void process(CoreCompNSConstructor op)
	{
		op.setTransformed(op);
	}

	// ===============================================
	// Navigation
	// ===============================================

	/**
	 * A step depends on its context item.
	 */
	public void process(CoreAxisStep op)
	{
		// getDotVar names the context variable. A let whose expression is a path over the for's
		// own context variable therefore depends on it and stays inside the loop.
		op.addVarDepend(op.getDotVar());
		op.setTransformed(op);
	}

	public void process(CoreKindTest op)
	{
		// Kind and name tests add no dependencies.
		op.setTransformed(op);
	}

	public void process(CoreNameTest op)
	{
		op.setTransformed(op);
	}
}
