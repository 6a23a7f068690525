/*
 * Simplifies a core XQuery expression tree by substitution and partial evaluation. Each process
 * method simplifies a node's children through transform(this), builds a new node from the results
 * and records it on the original with setTransformed. When the inputs of a call, cast, operator,
 * constructor or loop have all become literals, the new node is evaluated at once by a fresh
 * VisitorCoreEvaluate over the held dynamic and static contexts and replaced by a CoreLiteral
 * holding the result. Let, for and quantified expressions put literal or variable values into
 * replaceEnv, which process(CoreVariable) reads; each binding is declared before the body is
 * transformed and removed right after it. Datatypes for new nodes come from one shared
 * type-inference visitor.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCaseClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreExtensionExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreFLWR;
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
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.OverloadedFunction;
import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.util.EnvironmentList;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_QName;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.enums.QuantifierEnum;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Visitor that replaces each visited node with a simpler equivalent, which callers read back
 * through transform; the substitution environment is instance state that changes while a tree is
 * being walked.
 */
public class VisitorCoreSimplifier extends VisitorCoreAbstract {

    /**
     * Environment to replace Variable with Expression.
     */
    private final Environment<QName, CoreExpression> replaceEnv;

    /**
     * DatamodelManager used for creating object instances.
     */
    private final DatamodelManager manager;

    /**
     * The StaticContext.
     */
    private final StaticContext statEnv;

    /**
     * The DynamicContext.
     */
    private final EvaluationContext dynEnv;

    /**
     * The Visitor for TypeInference.
     */
    private final VisitorCoreTypeInference typeAnn;

    /**
     * Constructor for VisitorCoreSimplifier.
     *
     * @param dynEnv
     *            DynamicContext
     * @param statEnv
     *            StaticContext
     */
    public VisitorCoreSimplifier(final EvaluationContext dynEnv,
            final StaticContext statEnv) {
        // Starts empty and, during a walk, holds only the bindings declared by enclosing let, for
        // or quantified nodes.
        this.replaceEnv = new EnvironmentList<QName, CoreExpression>();
        this.statEnv = statEnv;
        this.dynEnv = dynEnv;
        // Built from the same static context that evaluation uses, so the cardinalities that
        // choose a rewrite and the datatypes set on new nodes come from one source.
        this.typeAnn = new VisitorCoreTypeInference(this.statEnv);
        // Supplies the empty sequence and the boolean atomic values that several rewrites build
        // their literals from.
        this.manager =
                XQIQueryHandlerFactory.getInstance().getDatamodelManager();
    }

    @Override
    public void process(final CoreLiteral op) {
        // A literal is already in simplest form, so it is its own result.
        op.setTransformed(op);
    }

    @Override
    public void process(final CoreVariable op) {
        CoreExpression result = op;
        // A null lookup means no enclosing node bound this name, and the variable is kept;
        // otherwise every reference becomes the bound literal or variable.
        final CoreExpression obj = this.replaceEnv.lookup(op.getName());
        if (obj != null) {
            result = obj;
        }
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreParenthesizedExpr op)
            throws XQueryException {
        CoreExpression result = null;
        // The list overload simplifies each item and merges two or more literals into one, so (1,
        // 2) comes back as a list of size 1.
        final List<CoreExpression> expr = process(op.getExpressions());
        // A single remaining expression needs no parentheses and is returned directly.
        if (expr.size() == 1) {
            result = expr.get(0);
        } else {
            result = new CoreParenthesizedExpr(op.getXQueryExpression(), expr);
            // The datatype is inferred from the original node, not from the simplified list.
            result.setDatatype(op.inferType(typeAnn));
        }
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreFunctionCall op) throws XQueryException {
        CoreExpressionAbstract result = null;
        // Arguments are simplified in order, and the flag records whether every one of them
        // reduced to a literal; a call without arguments keeps the flag true.
        final List<CoreExpression> params = new ArrayList<CoreExpression>();
        boolean isAllLiteral = true;
        for (CoreExpression expr : op.getExpressions()) {
            final CoreExpression simpl = expr.transform(this);
            if (!(simpl instanceof CoreLiteral)) {
                isAllLiteral = false;
            }
            params.add(simpl);
        }
        // The rebuilt call keeps the original resolved function list, so any folding below
        // evaluates the same function that the original call would.
        result =
                new CoreFunctionCall(op.getXQueryExpression(),
                        op.getFunction(),
                        params);
        // Folds only when every argument is a literal. Doc, collection and error are left for
        // runtime, because evaluating them here would move file access or a raised error into
        // simplification. User-defined functions may construct nodes, which must stay new per call.
        if (isAllLiteral && (op.getFunction().get(0) instanceof BuiltinFunction
                || op.getFunction().get(0) instanceof OverloadedFunction)
                && !op.getFunction().contains(BuiltinFunction.FN_DOC)
                && !op.getFunction().contains(BuiltinFunction.FN_ERROR0)
                && !op.getFunction().contains(BuiltinFunction.FN_COLLECTION)) {
            // Evaluation runs now with a fresh evaluator; any XQueryException it throws leaves
            // this method, so the error is raised during simplification.
            final Sequence eval =
                    result.evaluate(new VisitorCoreEvaluate(dynEnv, statEnv));
            result = new CoreLiteral(op.getXQueryExpression(), eval);
        }
        // The folded literal and the unfolded call both take the datatype inferred for the
        // original call.
        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreAxisStep op) throws XQueryException {
        // The step is returned unchanged when its context variable simplifies to anything other
        // than a literal or a variable.
        CoreExpressionAbstract result = op;
        // The context item of the step is modelled as a variable named by getDotVar, so
        // simplifying that variable shows whether an enclosing binding replaced it.
        final CoreVariable var =
                new CoreVariable(op.getXQueryExpression(), op.getDotVar());
        final CoreExpression varRes = var.transform(this);
        // When the context is a known literal, the step is evaluated now: a let binds the literal
        // to the dot variable in the semantics namespace and returns a fresh copy of the step, and
        // the let's result becomes a literal.
        if (varRes instanceof CoreLiteral) {
            final CoreVariable dot =
                    new CoreVariable(op.getXQueryExpression(), new QName(
                            "http://www.w3.org/TR/xquery-semantics", "dot"));
            final CoreLetClause let =
                    new CoreLetClause(op.getXQueryExpression(), dot, varRes);
            final CoreAxisStep axis =
                    new CoreAxisStep(op.getXQueryExpression(), op.getKind(),
                            op.getNodeTest());
            let.setReturnExpression(axis);
            result =
                    new CoreLiteral(op.getXQueryExpression(), let
                            .evaluate(new VisitorCoreEvaluate(dynEnv, statEnv)));
        } else if (varRes instanceof CoreVariable) {
            result =
                    new CoreAxisStep(op.getXQueryExpression(),
                            op.getKind(),
                            op.getNodeTest());
            ((CoreAxisStep) result).setDotVar(((CoreVariable) varRes).getName());
        }
        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    /**
     * @param test
     *            KindTest
     */
    @Override
    public void process(final CoreKindTest test) {
        throw new RuntimeException("not implemented!");
    }

    /**
     * @param node
     *            NameTest
     */
    @Override
    public void process(final CoreNameTest node) {
        throw new RuntimeException("not implemented!");
    }

    /**
     * @param op
     *            LogicalOperator
     */
    @Override
    public void process(final CoreLogicalOperator op)
            throws XQueryException {
        CoreExpressionAbstract result = null;

        // Both operands are simplified before either is inspected, so at this stage one constant
        // side does not cut the other side short.
        final CoreExpression leftOpt = op.getLeft().transform(this);
        final CoreExpression rightOpt = op.getRight().transform(this);
        result =
                new CoreLogicalOperator(op.getXQueryExpression(), op
                        .getOperation(), leftOpt, rightOpt);

        // The operator is evaluated only when both sides are literals; with one literal side, such
        // as true() and $x, it stays an operator over the simplified operands.
        if (leftOpt instanceof CoreLiteral && rightOpt instanceof CoreLiteral) {
            result =
                    new CoreLiteral(op.getXQueryExpression(), result
                            .evaluate(new VisitorCoreEvaluate(dynEnv, statEnv)));
        }
        op.setTransformed(result);
    }

    /**
     * @param op
     *            ComputedElementConstructor
     */
    @Override
    public void process(final CoreComputedElementConstructor op)
            throws XQueryException {
        CoreExpressionAbstract result = null;
        // Folding is off unless the content simplifies to a literal; absent content stays null,
        // which is not a literal, so a constructor without content is not folded.
        boolean isAllLiteral = false;

        final CoreExpression content = (op.getContent() == null) ? null : op.getContent().transform(this);
        if (content instanceof CoreLiteral) {
            isAllLiteral = true;
        }
        // The name expression is simplified only when the constructor has one; with a fixed name,
        // name stays null.
        final CoreExpression name = op.hasNameExpr() ? op.getNameExpr().transform(this) : null;
        if (op.hasNameExpr() && !(name instanceof CoreLiteral)) {
            // A name known only at run time stays an expression, and the constructor is not folded.
            result =
                    new CoreComputedElementConstructor(op
                            .getXQueryExpression(), name, content, op.getLocalns());
            isAllLiteral = false;
        } else if (op.hasNameExpr()) {
            // A literal name has to hold an atomic QName value, otherwise simplification fails
            // with the name shown.
            final CoreLiteral lit = (CoreLiteral) name;
            // A literal string name such as "a" also fails here, because only an atomic XS_QName
            // value passes.
            if (!(lit.getLiteral() instanceof AtomicValue)
                    || !(((AtomicValue) lit.getLiteral()).value() instanceof XS_QName)) {
                throw new XQueryException(op.getXQueryExpression()
                        .getPosition(),
                        "Unexpected simplified expr: " + lit);
            }
            // The name is rebuilt from the namespace and local part of the literal's QName.
            final XS_QName qname = (XS_QName) ((AtomicValue) lit.getLiteral()).value();
            // A missing namespace becomes the empty string in the QName; for example, a literal
            // QName with no namespace and local part item gives the plain name item.
            result =
                    new CoreComputedElementConstructor(op
                            .getXQueryExpression(), new QName(qname.getNamespaceName() == null ? ""
                            : qname.getNamespaceName().toString(), qname.getLocalName().toString()),
                            content, op.getLocalns());

        } else {
            // A fixed name and the local namespaces carry over unchanged, and only the content is
            // rebuilt.
            result =
                    new CoreComputedElementConstructor(op
                            .getXQueryExpression(), op.getName(), content, op
                            .getLocalns());
        }
        // Folds only when the content and any computed name are literals.
        if (isAllLiteral) {
            // The element is built once, here, and stored in the literal that replaces the
            // constructor.
            result =
                    new CoreLiteral(op.getXQueryExpression(), result
                            .evaluate(new VisitorCoreEvaluate(dynEnv, statEnv)));
        }
        // In every branch the datatype comes from the original constructor.
        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    /**
     * @param op
     *            CoreComputedAttributeConstructor
     */
    @Override
    public void process(final CoreComputedAttributeConstructor op)
            throws XQueryException {
        CoreExpressionAbstract result = null;
        boolean isAllLiteral = false;

        // Content is handled as in the element case: null or non-literal content keeps folding
        // off.
        final CoreExpression content = (op.getContent() == null) ? null : op.getContent().transform(this);
        if (content instanceof CoreLiteral) {
            isAllLiteral = true;
        }
        final CoreExpression name = op.hasNameExpr() ? op.getNameExpr().transform(this) : null;
        // A name that is still an expression after simplification keeps the attribute unfolded.
        if (op.hasNameExpr() && !(name instanceof CoreLiteral)) {
            result =
                    new CoreComputedAttributeConstructor(op
                            .getXQueryExpression(), name, content);
            isAllLiteral = false;
        } else if (op.hasNameExpr()) {
            // Reaching this branch means the simplified name is a literal, so the cast succeeds;
            // its value must still be an atomic XS_QName.
            final CoreLiteral lit = (CoreLiteral) name;
            if (!(lit.getLiteral() instanceof AtomicValue)
                    || !(((AtomicValue) lit.getLiteral()).value() instanceof XS_QName)) {
                throw new XQueryException(op.getXQueryExpression()
                        .getPosition(),
                        "Unexpected simplified expr: " + lit);
            }
            // Same name rule as for computed elements.
            final XS_QName qname = (XS_QName) ((AtomicValue) lit.getLiteral()).value();
            // Unlike the element constructor, this constructor takes no namespace list.
            result =
                    new CoreComputedAttributeConstructor(op
                            .getXQueryExpression(), new QName(qname.getNamespaceName() == null ? ""
                            : qname.getNamespaceName().toString(), qname.getLocalName().toString()),
                            content);

        } else {
            result =
                    new CoreComputedAttributeConstructor(op
                            .getXQueryExpression(), op.getName(), content);
        }
        // Folds only with literal content and either a fixed name or a literal name.
        if (isAllLiteral) {
            result =
                    new CoreLiteral(op.getXQueryExpression(), result
                            .evaluate(new VisitorCoreEvaluate(dynEnv, statEnv)));
        }

        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    /**
     * @param op
     *            CoreComputedDocumentConstructor
     */
    @Override
    public void process(final CoreComputedDocumentConstructor op)
            throws XQueryException {
        throw new RuntimeException("not implemented!");
    }

    /**
     * @param op
     *            CoreComputedTextConstructor
     */
    @Override
    public void process(final CoreComputedTextConstructor op)
            throws XQueryException {
        throw new RuntimeException("not implemented!");
    }

    @Override
    public void process(final CoreForClause node) throws XQueryException {
        CoreExpression result = null;

        // The binding sequence is simplified first, and the quantifier of its inferred type then
        // picks one of three rewrites.
        final CoreExpression exprSimple = node.getExpression().transform(this);

        // EMPTY and EXACT each get their own rewrite; any other quantifier leads to the general
        // branch.
        final RepeatType.Enum quali =
                exprSimple.inferType(typeAnn).quantifier();

        // Iterating over an empty sequence yields nothing, so the whole for becomes an empty
        // literal and its return expression is never simplified.
        if (quali == RepeatType.EMPTY) {
            result =
                    new CoreLiteral(node.getXQueryExpression(), manager
                            .emptySequence());
            result.setDatatype(exprSimple.inferType(typeAnn));

        } else if (quali == RepeatType.EXACT && node.getPositionVar() == null) {
            // Exactly one item and no position variable: for $x in E return R equals let $x := E
            // return R, which the let rewrite can then substitute away; the let form has no
            // position variable, so one blocks this case.
            final CoreLetClause letClause =
                    new CoreLetClause(node.getXQueryExpression(),
                            node.getVariable(),
                            exprSimple);
            letClause.setReturnExpression(node.getReturnExpression());
            // The declared type carries over; a typed let is never substituted, so the type check
            // stays in the tree.
            letClause.setType(node.getType());
            letClause.setDatatype(node.inferType(typeAnn));
            result = letClause.transform(this);

        } else {

            // Here the for variable is not in replaceEnv, so references to it inside the return
            // expression stay variables.
            final CoreExpression retOpt =
                    node.getReturnExpression().transform(this);

            // When every iteration yields an empty sequence, so does the whole loop, whatever the
            // binding sequence holds.
            if (retOpt.inferType(typeAnn).quantifier() == RepeatType.EMPTY) {
                result =
                        new CoreLiteral(node.getXQueryExpression(), manager
                                .emptySequence());
                result.setDatatype(retOpt.inferType(typeAnn));

            } else {
                CoreForClause forResult = null;
                // A position variable is kept, so the rebuilt clause still binds it.
                if (node.getPositionVar() != null) {
                    forResult =
                            new CoreForClause(node.getXQueryExpression(), node
                                    .getVariable(), exprSimple, node
                                    .getPositionVar());
                } else {
                    forResult =
                            new CoreForClause(node.getXQueryExpression(), node
                                    .getVariable(), exprSimple);
                }
                forResult.setReturnExpression(retOpt);
                forResult.setType(node.getType());
                forResult.setDatatype(node.inferType(typeAnn));

                // The loop is evaluated now when the sequence is a literal and the return is a
                // literal or just the loop variable; for example, for $x in (1, 2) return $x
                // becomes the literal (1, 2).
                if (exprSimple instanceof CoreLiteral
                        && (retOpt instanceof CoreLiteral || retOpt instanceof CoreVariable
                                && ((CoreVariable) retOpt).getName().equals(
                                        node.getVariable().getName()))) {
                    result =
                            new CoreLiteral(node.getXQueryExpression(), forResult
                                    .evaluate(new VisitorCoreEvaluate(dynEnv,
                                            statEnv)));

                    result.setDatatype(node.inferType(typeAnn));
                } else if (exprSimple instanceof CoreLiteral && node.getPositionVar() == null
                        && ((CoreLiteral) exprSimple).getLiteral().size() == 2) {
                    // A literal sequence of exactly two items, without a position variable, is
                    // unrolled: for $x in (a, b) return R becomes two lets that bind $x to a and
                    // to b, each over the simplified return.
                    final Sequence seq =
                            ((CoreLiteral) exprSimple).getLiteral();
                    final CoreLetClause let1 =
                            new CoreLetClause(node.getXQueryExpression(), node
                                    .getVariable(), new CoreLiteral(node
                                    .getXQueryExpression(), seq.get(0)));
                    // Each item is wrapped in its own literal, so each let binds a single value
                    // and can substitute it.
                    let1.setReturnExpression(retOpt);
                    let1.setType(node.getType());
                    final CoreLetClause let2 =
                            new CoreLetClause(node.getXQueryExpression(), node
                                    .getVariable(), new CoreLiteral(node
                                    .getXQueryExpression(), seq.get(1)));
                    let2.setReturnExpression(retOpt);
                    let2.setType(node.getType());
                    final List<CoreExpression> eseq =
                            new ArrayList<CoreExpression>();
                    eseq.add(let1);
                    eseq.add(let2);
                    // The list overload transforms both lets and, when both reduce to literals,
                    // merges them into one literal, so makeExpression receives either one
                    // expression or a pair to wrap in parentheses.
                    final List<CoreExpression> temp = process(eseq);
                    result = makeExpression(temp);

                } else {
                    // No folding or unrolling applied, so the for rebuilt from its simplified
                    // parts is kept.
                    result = forResult;
                }
            }
        }
        node.setTransformed(result);
    }

    @Override
    public void process(final CoreLetClause node) throws XQueryException {
        CoreExpression result = null;

        // The bound expression is simplified once, before one of the three strategies is chosen.
        final CoreExpression exprOpti = node.getExpression().transform(this);
        // A variable or literal value is substituted into the return expression, and the let
        // itself disappears. A let with a declared type stays, so the type is checked.
        if (node.getType() == null
                && (exprOpti instanceof CoreVariable || exprOpti instanceof CoreLiteral)) {
            // Propagation
            this.replaceEnv.declare(node.getVariable().getName(), exprOpti);
            // While the body is transformed, every reference to the variable resolves to exprOpti,
            // so the result no longer needs the let at all.
            result = node.getReturnExpression().transform(this);
            // Removing the binding after the body keeps the substitution out of expressions
            // transformed later outside this let.
            this.replaceEnv.remove(node.getVariable().getName());

        } else if (node.getType() == null && exprOpti instanceof CoreFunctionCall
                && exprOpti.getResultType() == AtomicType
                        .getInstance(XS_Boolean.class)) {
            // Partial Evaluation
            CoreLiteral lit =
                    new CoreLiteral(node.getXQueryExpression(), manager
                            .newAtomicValue(XS_Boolean.get(true)));
            // The body is simplified twice, first with the variable replaced by true and then by
            // false; the two results become the branches of an if over the call, so let $b := f()
            // return if ($b) then A else B can end up as if (f()) then A else B.
            lit.setDatatype(AtomicType.getInstance(XS_Boolean.class));
            this.replaceEnv.declare(node.getVariable().getName(), lit);
            // The first result is cloned before the same return expression is transformed again
            // with false bound.
            CoreExpression returnExpr1 =
                    (CoreExpression) node.getReturnExpression().transform(this)
                            .clone();
            this.replaceEnv.remove(node.getVariable().getName());

            lit =
                    new CoreLiteral(node.getXQueryExpression(), manager
                            .newAtomicValue(XS_Boolean.get(false)));
            lit.setDatatype(AtomicType.getInstance(XS_Boolean.class));
            this.replaceEnv.declare(node.getVariable().getName(), lit);
            CoreExpression returnExpr2 =
                    node.getReturnExpression().transform(this);
            this.replaceEnv.remove(node.getVariable().getName());

            // makeExprSequence wraps the call as the one-element condition list; transforming the
            // new conditional lets its own rules simplify it further, for example when both
            // branches turn into the same literal.
            final CoreConditionalExpr cond =
                    new CoreConditionalExpr(node.getXQueryExpression(),
                            makeExprSequence(exprOpti),
                            returnExpr1,
                            returnExpr2);
            cond.setDatatype(node.inferType(typeAnn));
            result = cond.transform(this);

        } else {
            // Remaining case: the bound expression is neither substituted nor split, so references
            // to the variable survive in the simplified body.
            final CoreExpression retOpti =
                    node.getReturnExpression().transform(this);
            // For an untyped let, a body that is just the bound variable, as in let $x := E return
            // $x, reduces to E, and a body that is some other variable reduces to that variable.
            if (retOpti instanceof CoreVariable && node.getType() == null) {
                if (((CoreVariable) retOpti).getName().equals(node.getVariable()
                        .getName())) {
                    result = exprOpti;
                } else {
                    result = retOpti;
                }

            } else if (retOpti instanceof CoreLiteral) {
                // A literal body does not depend on the binding, so the let and its bound
                // expression are dropped.
                result = retOpti;

            } else {
                // The rebuilt let keeps the variable and the declared type, around the simplified
                // parts.
                final CoreLetClause letResult =
                        new CoreLetClause(node.getXQueryExpression(), node
                                .getVariable(), exprOpti);
                letResult.setReturnExpression(retOpti);
                letResult.setType(node.getType());
                letResult.setDatatype(node.inferType(typeAnn));
                result = letResult;
            }
        }
        node.setTransformed(result);
    }

    @Override
    public void process(final CoreConditionalExpr op)
            throws XQueryException {
        CoreExpression result = null;
        // The condition list and both branches are simplified before any decision, so both
        // branches are transformed even when the condition turns out to be constant.
        final List<CoreExpression> evalOpt = process(op.getEvalExpression());
        final CoreExpression ifOpt = op.getIfExpression().transform(this);
        final CoreExpression elseOpt = op.getElseExpression().transform(this);
        // A single literal condition selects one branch; the casts require that literal to be an
        // atomic XS_Boolean value.
        if (evalOpt.size() == 1 && evalOpt.get(0) instanceof CoreLiteral) {
            final CoreLiteral lit = (CoreLiteral) evalOpt.get(0);
            if (((XS_Boolean) ((AtomicValue) lit.getLiteral()).value())
                    .booleanValue()) {
                result = ifOpt;
            } else {
                result = elseOpt;
            }
        } else if (ifOpt instanceof CoreLiteral
                && elseOpt instanceof CoreLiteral) {
            // With literal branches, if (C) then true() else false() reduces to the condition C,
            // and two equal literals reduce to that literal without C.
            final CoreLiteral ifLit = (CoreLiteral) ifOpt;
            final CoreLiteral elseLit = (CoreLiteral) elseOpt;
            if (ifLit.getLiteral() instanceof AtomicValue
                    && ((AtomicValue) ifLit.getLiteral()).value() instanceof XS_Boolean
                    && ((XS_Boolean) ((AtomicValue) ifLit.getLiteral()).value())
                            .booleanValue()

                    && elseLit.getLiteral() instanceof AtomicValue
                    && ((AtomicValue) elseLit.getLiteral()).value() instanceof XS_Boolean
                    && !((XS_Boolean) ((AtomicValue) elseLit.getLiteral()).value())
                            .booleanValue()) {
                result = makeExpression(evalOpt);
            } else if (ifLit.getLiteral().equals(elseLit.getLiteral())) {
                result = ifLit;
            }
        }
        // No rule applied, so the conditional is rebuilt from its simplified parts and given the
        // original node's datatype.
        if (result == null) {
            result =
                    new CoreConditionalExpr(op.getXQueryExpression(), evalOpt,
                            ifOpt, elseOpt);
            result.setDatatype(op.inferType(typeAnn));
        }
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreQuantifiedExpr op)
            throws XQueryException {
        CoreExpression result = null;

        final CoreExpression exprOpt = op.getInExpr().transform(this);

        // The quantifier of the simplified range's inferred type picks the rewrite.
        final RepeatType.Enum quali = exprOpt.inferType(typeAnn).quantifier();
        if (quali == RepeatType.EMPTY) {
            // Over an empty range, some gives false and any other kind gives true, without looking
            // at the satisfies expression.
            result =
                    new CoreLiteral(op.getXQueryExpression(), manager
                            .newAtomicValue(op.getKind() == QuantifierEnum.some
                                    ? XS_Boolean.get(false)
                                    : XS_Boolean.get(true)));
            result.setDatatype(AtomicType.getInstance(XS_Boolean.class));
        } else if (quali == RepeatType.EXACT) {
            // With a single-item range, every reference to the variable in the satisfies
            // expression is replaced by the range expression, so some $x in E satisfies P becomes
            // P with E in place of $x.
            this.replaceEnv.declare(op.getVar().getName(), exprOpt);
            result = op.getSatisfiesExpr().transform(this);
            this.replaceEnv.remove(op.getVar().getName());

        } else {
            // General case: the satisfies expression is simplified with the variable unbound, and
            // the quantifier is rebuilt around both simplified parts.
            final CoreExpression satExprOpt =
                    op.getSatisfiesExpr().transform(this);

            final CoreQuantifiedExpr letResult =
                    new CoreQuantifiedExpr(op.getXQueryExpression(), op
                            .getKind(), op.getVar(), op.getType(), exprOpt,
                            satExprOpt);
            letResult.setDatatype(op.inferType(typeAnn));
            result = letResult;
        }
        op.setTransformed(result);

    }

    @Override
    public void process(final CoreTypeSwitch op) throws XQueryException {
        CoreExpression result = null;
        final List<CoreExpression> switchExpression =
                process(op.getSwitchExpression());
        // The operand list is simplified, and its type is inferred once for all the case checks.
        final Type switchType = typeAnn.process(switchExpression);
        final List<CoreCaseClause> caseClauses =
                new ArrayList<CoreCaseClause>();
        // Cases are examined in order; every case that is not chosen is added to caseClauses, so
        // the list is empty only at the first case.
        for (int i = 0; i < op.getCaseClauses().size(); i++) {
            final CoreCaseClause caseClause =
                    op.getCaseClauses().get(i);
            final Type caseType = caseClause.getCaseType();
            // If the operand type is a subtype of the first case type, that case always matches,
            // so the switch becomes let $var := operand return caseExpr, which is then simplified
            // as a let.
            if (caseClauses.isEmpty()
                    && switchType.isSubTypeOf(caseType, statEnv)) {
                result =
                        new CoreLetClause(op.getXQueryExpression(), caseClause
                                .getVariable(), makeExpression(switchExpression));
                ((CoreFLWR) result).setReturnExpression(caseClause.getExpression());
                result = result.transform(this);
                break;
            } else {
                // Cases that are not chosen are kept with simplified bodies; once one is kept, no
                // later case can be chosen outright, because an earlier case might still match at
                // run time.
                final CoreCaseClause clause =
                        new CoreCaseClause(caseClause.getExpression()
                                .transform(this), caseClause.getCaseType(),
                                caseClause.getVariable());
                caseClauses.add(clause);
            }
        }
        if (result == null) {
            // With no case clauses, the default always applies, so it is bound to the switch
            // variable through a let and simplified.
            if (caseClauses.isEmpty()) {
                result =
                        new CoreLetClause(op.getXQueryExpression(), op
                                .getVariable(),
                                makeExpression(switchExpression));
                ((CoreFLWR) result).setReturnExpression(op
                        .getDefaultExpression());
                ((CoreFLWR) result).setDatatype(op.inferType(typeAnn));
                result = result.transform(this);
            } else {
                op.getDefaultExpression().acceptVisitor(this);
                final CoreTypeSwitch ts =
                        new CoreTypeSwitch(op.getXQueryExpression(),
                                switchExpression, caseClauses,
                                op.getVariable());
                // The rebuilt switch keeps the simplified operand and cases, with a simplified
                // default.
                ts.setDefaultExpression(op.getDefaultExpression()
                        .transform(this));
                ts.setDatatype(op.inferType(typeAnn));
                result = ts;
            }
        }
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreCastExpr op) throws XQueryException {
        CoreExpressionAbstract result = null;
        // The operand is simplified before the cast is rebuilt around it.
        final CoreExpression exprOpt = op.getExpression().transform(this);
        result =
                new CoreCastExpr(op.getXQueryExpression(), exprOpt, op
                        .getCastType());
        // A literal operand is cast now, so a failing cast raises its XQueryException during
        // simplification instead of at run time.
        if (exprOpt instanceof CoreLiteral) {
            result =
                    new CoreLiteral(op.getXQueryExpression(), result
                            .evaluate(new VisitorCoreEvaluate(dynEnv, statEnv)));
        }
        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreCastableExpr op)
            throws XQueryException {
        CoreExpressionAbstract result = null;

        // The castable test is rebuilt around the simplified operand and stays a test; it is not
        // folded into a literal here.
        final CoreExpression exprOpt = op.getExpression().transform(this);
        result =
                new CoreCastableExpr(op.getXQueryExpression(), exprOpt, op
                        .getCastType());

        boolean isLiteral = false;
        if (exprOpt instanceof CoreLiteral) {
            isLiteral = true;
        }
        result.setDatatype(op.inferType(typeAnn));
        op.setTransformed(result);
    }

    @Override
    public void process(final CoreValidateExpr op) throws XQueryException {
        throw new RuntimeException("not implemented!");
    }

    public void process(final CoreExtensionExpr op)
            throws XQueryException {
        CoreExpressionAbstract result = null;
        final List<CoreExpression> exprOpt = process(op.getExpression());
        result = new CoreExtensionExpr(op.getXQueryExpression(), exprOpt, op
                .getPragmas());
        op.setTransformed(result);
    }

    /**
     * @param list
     *            List of Expression
     * @return new Expression-List
     * @throws XQueryException
     *             , if an error occurs
     */
    public List<CoreExpression> process(final List<CoreExpression> list)
            throws XQueryException {
        // An empty list leaves the flag true, but the size check below skips merging, so the
        // result is an empty list.
        boolean isAllLiteral = true;
        List<CoreExpression> result = new ArrayList<CoreExpression>();
        for (CoreExpression expr : list) {
            final CoreExpression simpl = expr.transform(this);
            result.add(simpl);
            if (!(simpl instanceof CoreLiteral)) {
                isAllLiteral = false;
            }
        }
        // Two or more literals are evaluated together into one literal; for example, a list of the
        // literals 1, 2 and 3 becomes a one-element list holding the literal (1, 2, 3), while a
        // single literal stays as it is.
        if (isAllLiteral && result.size() > 1) {
            result =
                    makeExprSequence(new CoreLiteral(result.get(0)
                            .getXQueryExpression(),
                            new VisitorCoreEvaluate(dynEnv, statEnv)
                                    .process(result)));
        }
        return result;
    }

    /**
     * @param node
     *            List of Expression
     * @return Expression
     * @throws XQueryException
     *             , if an error occurs
     */
    private CoreExpression makeExpression(final List<CoreExpression> node)
            throws XQueryException {
        CoreExpression result = null;
        // A single expression is returned as it is; an empty list reaches node.get(0) and throws
        // IndexOutOfBoundsException.
        if (node.size() == 1) {
            result = node.get(0);
        } else {
            // Two or more expressions are wrapped in parentheses, which take the datatype inferred
            // for the first element only.
            result =
                    new CoreParenthesizedExpr(node.get(0)
                            .getXQueryExpression(), node);
            result.setDatatype(node.get(0).inferType(typeAnn));
        }
        return result;
    }

    /**
     * @param node
     *            Expression
     * @return List of Expression
     */
    private List<CoreExpression> makeExprSequence(final CoreExpression node) {
        // Returns a new one-element list, for constructors and callers that expect a list of
        // expressions.
        List<CoreExpression> result = new ArrayList<CoreExpression>();
        result.add(node);
        return result;
    }

}
