/*
 * Renames every variable bound by for, let, quantified and typeswitch expressions to a freshly
 * generated name, so that no two bindings in the rewritten core tree share a name. Each process
 * method builds a new node and stores it on the visited node through setTransformed, and children
 * are rewritten by calling transform(this) on them. A binding is handled in a fixed order:
 * transform its input expression, declare the old name mapped to the new variable in replaceEnv,
 * transform the body, then remove the mapping. CoreVariable and CoreAxisStep look names up in
 * replaceEnv to pick up the new names.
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
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedAttributeConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedDocumentConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedElementConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedTextConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreAxisStep;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreKindTest;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreNameTest;
import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.util.EnvironmentList;
import de.fraunhofer.ipsi.xquery.api.XQueryException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Eliminates variable name collisions.
 */
public class VisitorCoreAlphaConversion
    extends VisitorCoreAbstract
{
	/**
	 * Maps an original variable name to its replacement variable and is shared by all visits. Each
	 * binding method declares an entry before transforming its body and removes it right after, so
	 * a lookup succeeds only while that body is being transformed.
	 */
	private final Environment<QName, CoreVariable> replaceEnv =
	    new EnvironmentList<QName, CoreVariable>();

	/**
	 * Source of the numeric suffix for generated names. It is never reset, so several trees
	 * rewritten by one instance get distinct names: v_0, then v_1, and so on.
	 */
	private int varCounter = 0;

	// ===============================================
	// Basic Expressions
	// ===============================================

	public void process(CoreLiteral op)
	{
		// A literal binds and uses no variables, so the node itself serves as its result.
		op.setTransformed(op);
	}

	public void process(CoreVariable op)
	{
		// A variable whose name is not in replaceEnv is free at this point and stays the same
		// node.
		CoreExpressionAbstract result = op;
		// On a hit, the replacement CoreVariable created by the enclosing binding becomes the
		// result. For example, if $x was renamed to v_3, every use of $x in that body maps to the
		// v_3 object itself rather than to a copy.
		CoreVariable var = replaceEnv.lookup(op.getName());

		if (var != null) {
			result = var;
		}

		op.setTransformed(result);
	}

	// ===============================================
	// Navigation
	// ===============================================

	public void process(CoreParenthesizedExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// Each contained expression is rewritten in order through the list helper.
		result =
		    new CoreParenthesizedExpr(op.getXQueryExpression(),
		        this.process(op.getExpressions()));
		op.setTransformed(result);
	}

	public void process(CoreFunctionCall op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		List<CoreExpression> optExprs = new ArrayList<CoreExpression>();

		// Arguments may use bound variables, so each one is transformed in order, while the
		// function reference is reused unchanged.
		for (CoreExpression expr : op.getExpressions()) {
			optExprs.add(expr.transform(this));
		}
		result =
		    new CoreFunctionCall(op.getXQueryExpression(), op.getFunction(),
		        optExprs);
		op.setTransformed(result);
	}

	public void process(CoreAxisStep op)
	{
		// The step refers to its context item through a dot variable name. If an enclosing binding
		// renamed that name, the rebuilt step is pointed at the new name. Otherwise setDotVar is
		// not called on the new step.
		CoreVariable var = replaceEnv.lookup(op.getDotVar());

		CoreAxisStep result =
		    new CoreAxisStep(op.getXQueryExpression(), op.getKind(),
		        op.getNodeTest());

		if (var != null) {
			result.setDotVar(var.getName());
		}

		op.setTransformed(result);
	}

	public void process(CoreKindTest test)
	{
		throw new RuntimeException("not implemented!");
	}

	public void process(CoreNameTest node)
	{
		throw new RuntimeException("not implemented!");
	}

	// ===============================================
	// Logical Operators
	// ===============================================

	public void process(CoreLogicalOperator op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// Both operands are rewritten, left before right, and the operation is kept as is.
		result =
		    new CoreLogicalOperator(op.getXQueryExpression(), op.getOperation(),
		        op.getLeft().transform(this), op.getRight().transform(this));
		op.setTransformed(result);
	}

	// ===============================================
	// XML Construction
	// ===============================================

	public void process(CoreComputedElementConstructor op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// Content (null for an empty element) may refer to enclosing variables, so it is transformed.
		CoreExpression content = (op.getContent() == null) ? null : op.getContent().transform(this);

		// A computed name expression can use variables and is therefore transformed. A fixed QName
		// is copied as is.
		if (op.hasNameExpr()) {
			CoreExpression name = op.getNameExpr().transform(this);
			result =
			    new CoreComputedElementConstructor(op.getXQueryExpression(),
			        name, content, op.getLocalns());
		}
		else {
			result =
			    new CoreComputedElementConstructor(op.getXQueryExpression(),
			        op.getName(), content, op.getLocalns());
		}
		op.setTransformed(result);
	}

	public void process(CoreComputedAttributeConstructor op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// Attribute content follows the same rule as element content: a null stays null, and
		// anything else is rewritten.
		CoreExpression content = (op.getContent() == null) ? null : op.getContent().transform(this);

		if (op.hasNameExpr()) {
			CoreExpression name = op.getNameExpr().transform(this);
			result =
			    new CoreComputedAttributeConstructor(op.getXQueryExpression(),
			        name, content);
		}
		else {
			result =
			    new CoreComputedAttributeConstructor(op.getXQueryExpression(),
			        op.getName(), content);
		}
		op.setTransformed(result);
	}

	public void process(CoreComputedDocumentConstructor op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// The document content is a list of expressions, and it is rewritten element by element.
		result =
		    new CoreComputedDocumentConstructor(op.getXQueryExpression(), this
		        .process(op.getContent()));
		op.setTransformed(result);
	}

	public void process(CoreComputedTextConstructor op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// The text content list is rewritten the same way as document content.
		result =
		    new CoreComputedTextConstructor(op.getXQueryExpression(), this
		        .process(op.getContent()));
		op.setTransformed(result);
	}

	// ===============================================
	// FLWORs
	// ===============================================

	public void process(CoreForClause node)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// The input is transformed before the new binding is declared. In "for $x in $x" the input
		// therefore still resolves to the outer $x, or stays free, instead of seeing the variable
		// it binds.
		CoreExpression inExpr = node.getExpression().transform(this);

		CoreVariable newVar =
		    new CoreVariable(node.getVariable().getXQueryExpression(),
		        getNewVariable());
		replaceEnv.declare(node.getVariable().getName(), newVar);
		CoreVariable newPosVar = null;
		if (node.getPositionVar() != null) {
			// The position variable draws the next counter value after the main variable. For
			// example, the main variable gets v_4 and the position variable gets v_5. Its
			// XQueryExpression is taken from the main variable node.
			newPosVar =
			    new CoreVariable(node.getVariable().getXQueryExpression(),
			        getNewVariable());
			replaceEnv.declare(node.getPositionVar().getName(), newPosVar);
		}
		CoreExpression returnExpr =
		    node.getReturnExpression().transform(this);
		// Removing both mappings once the body is done means expressions outside this clause no
		// longer see the new names.
		replaceEnv.remove(node.getVariable().getName());
		if (node.getPositionVar() != null) {
			replaceEnv.remove(node.getPositionVar().getName());
		}
		CoreForClause forResult =
		    new CoreForClause(node.getXQueryExpression(), newVar, inExpr,
		        newPosVar);
		forResult.setReturnExpression(returnExpr);
		// The type annotation is copied only when one is present.
		if (node.getType() != null) {
			forResult.setType(node.getType());
		}
		result = forResult;
		node.setTransformed(result);
	}

	public void process(CoreLetClause node)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// As with for, the bound expression is rewritten before the variable is declared, so it
		// cannot see its own new name.
		CoreExpression inExpr = node.getExpression().transform(this);

		CoreVariable newVar =
		    new CoreVariable(node.getVariable().getXQueryExpression(),
		        getNewVariable());
		replaceEnv.declare(node.getVariable().getName(), newVar);
		CoreExpression returnExpr =
		    node.getReturnExpression().transform(this);
		replaceEnv.remove(node.getVariable().getName());

		CoreLetClause letResult =
		    new CoreLetClause(node.getXQueryExpression(), newVar, inExpr);

		letResult.setReturnExpression(returnExpr);
		if (node.getType() != null) {
			letResult.setType(node.getType());
		}
		result = letResult;
		node.setTransformed(result);
	}

	// ===============================================
	// Expressions
	// ===============================================

	public void process(CoreConditionalExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// The condition is held as a list and goes through the list helper. Both branches are then
		// rewritten independently.
		List<CoreExpression> evalExpr = this.process(op.getEvalExpression());
		CoreExpression ifExpr = op.getIfExpression().transform(this);
		CoreExpression elseExpr = op.getElseExpression().transform(this);
		result =
		    new CoreConditionalExpr(op.getXQueryExpression(), evalExpr, ifExpr,
		        elseExpr);
		op.setTransformed(result);
	}

	public void process(CoreQuantifiedExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		// The range expression is transformed outside the new binding. Only the satisfies
		// expression sees the renamed variable.
		CoreExpression inExpr = op.getInExpr().transform(this);
		CoreVariable newVar =
		    new CoreVariable(op.getVar().getXQueryExpression(),
		        getNewVariable());
		replaceEnv.declare(op.getVar().getName(), newVar);
		CoreExpression returnExpr = op.getSatisfiesExpr().transform(this);
		replaceEnv.remove(op.getVar().getName());
		result =
		    new CoreQuantifiedExpr(op.getXQueryExpression(), op.getKind(),
		        newVar, op.getType(), inExpr, returnExpr);
		op.setTransformed(result);
	}

	public void process(CoreTypeSwitch op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;

		List<CoreExpression> switchExpr =
		    this.process(op.getSwitchExpression());
		List<CoreCaseClause> caseClauses = new ArrayList<CoreCaseClause>();

		// Each case clause gets its own fresh variable, declared only while that clause's
		// expression is transformed. With two cases and a fresh counter, the cases get v_0 and
		// v_1.
		for (int i = 0; i < op.getCaseClauses().size(); i++) {
			CoreCaseClause caseClause = op.getCaseClauses().get(i);
			CoreVariable newVar =
			    new CoreVariable(caseClause.getVariable()
			        .getXQueryExpression(), getNewVariable());

			replaceEnv.declare(caseClause.getVariable().getName(), newVar);
			CoreExpression expr = caseClause.getExpression().transform(this);
			replaceEnv.remove(caseClause.getVariable().getName());

			caseClauses.add(new CoreCaseClause(expr,
			    caseClause.getCaseType(), newVar));
		}
		// The default branch has its own binding, created after all case clauses. In the example
		// above it would get v_2.
		CoreVariable newVar =
		    new CoreVariable(op.getVariable().getXQueryExpression(),
		        getNewVariable());
		replaceEnv.declare(op.getVariable().getName(), newVar);
		CoreExpression defaultExpr =
		    op.getDefaultExpression().transform(this);
		replaceEnv.remove(op.getVariable().getName());

		CoreTypeSwitch ts =
		    new CoreTypeSwitch(op.getXQueryExpression(), switchExpr,
		        caseClauses, newVar);
		// The default expression is attached after construction, through the setter.
		ts.setDefaultExpression(defaultExpr);
		result = ts;
		op.setTransformed(result);
	}

	public void process(CoreCastExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		result =
		    new CoreCastExpr(op.getXQueryExpression(), op.getExpression()
		        .transform(this), op.getCastType());
		op.setTransformed(result);
	}

	@Override
	public void process(CoreCastableExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		op.getExpression().acceptVisitor(this);
		result =
		    new CoreCastableExpr(op.getXQueryExpression(), op.getExpression()
		        .transform(this), op.getCastType());
		op.setTransformed(result);
	}

	@Override
	public void process(CoreValidateExpr op)
	    throws XQueryException
	{
		// The validated expression list is rewritten through the list helper, and the validation
		// mode is copied.
		op
		    .setTransformed(new CoreValidateExpr(op.getXQueryExpression(), this
		        .process(op.getExpression()), op.getValidationMode()));
	}

	public void process(CoreExtensionExpr op)
	    throws XQueryException
	{
		CoreExpressionAbstract result = null;
		result =
		    new CoreExtensionExpr(op.getXQueryExpression(), this.process(op
		        .getExpression()), op.getPragmas());
		op.setTransformed(result);
	}

	// ====================================================
	// Helper Methods
	// ====================================================

	public List<CoreExpression> process(List<CoreExpression> list)
	    throws XQueryException
	{
		// Builds a new list in the same order as the input, so an empty list yields an empty list.
		// The caller's list is not modified.
		List<CoreExpression> result = new ArrayList<CoreExpression>();
		for (CoreExpression expr : list) {
			result.add(expr.transform(this));
		}
		return result;
	}

	private QName getNewVariable()
	{
		// Creates a fresh name in a fixed namespace with the local part "v_" plus the counter. The
		// post-increment uses the current value and then advances it, so the first call yields
		// v_0.
		return new QName("http://www.w3.org/TR/xquery-semantics", "v_"
		    + (varCounter++));
	}
}
