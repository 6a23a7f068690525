/*
 * Normalisation turns the XQuery syntax tree into the Core tree that the evaluator runs. Each node
 * calls back into a process method through getCoreExpression, and that method stores its result on
 * the node with setCoreExpression. Operators, comparisons, paths and predicates have no Core node
 * of their own, so they are rewritten as fs:, op: and fn: function calls, quantifiers, type
 * switches and for/let clauses. These rewrites share the variables $fs:dot, $fs:position, $fs:last
 * and $fs:sequence, and fresh $fs:ts_N names come from one counter per visitor. Element
 * constructors change the static context's namespaces while their content is mapped and put them
 * back afterwards.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCaseClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreExtensionExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreFLWR;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreForClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLetClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLogicalOperator;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CorePragma;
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
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreNodeTest;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.util.BidirectedEnvironmentMap;
import de.fraunhofer.ipsi.xpathDatatypes.Numeric;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.enums.AxisEnum;
import de.fraunhofer.ipsi.xquery.enums.ComparisonOperatorEnum;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.enums.PathOperatorEnum;
import de.fraunhofer.ipsi.xquery.enums.QuantifierEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.enums.TypeOperatorEnum;
import de.fraunhofer.ipsi.xquery.enums.UnaryOperatorEnum;
import de.fraunhofer.ipsi.xquery.enums.ValidationModeEnum;
import de.fraunhofer.ipsi.xquery.errors.StaticError;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryArithmeticOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryBinding;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryCaseClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryComparisonOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryConditionalExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExtensionExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryFLWOR;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryForClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryInstanceofExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryLetClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryLogicalOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryPragma;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryQuantifiedExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQuerySequenceOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryTypeExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryTypeSwitch;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryUnaryOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryValidateExpr;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryContextItemExpr;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryFunctionCall;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryLiteral;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryOrderingExpr;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryParenthesizedExpr;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryAttribute;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryCdataSection;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryCompNSConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryCompXmlPi;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryComputedAttributeConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryComputedDocumentConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryComputedElementConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryComputedTextConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryComputedXmlComment;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryElementConstructor;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryEnclosedExpr;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryXmlComment;
import de.fraunhofer.ipsi.xquery.tree.xml.XQueryXmlProcessingInstruction;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryAbbreviatedStep;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryAtStep;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryAxisStep;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryKindTest;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryNameTest;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryNodeTest;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryPathExpr;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryPredicate;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryQualifiedStep;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;
import de.fraunhofer.ipsi.xquery.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Normalisation: maps the XQuery tree to the Core tree the evaluator runs. Every process method
 * attaches the Core expression it builds to its node with setCoreExpression.
 * <p>
 * Operators, comparisons, paths and predicates have no Core node of their own; they become calls
 * of the fs: and op: functions, for clauses over the context item $fs:dot and conditionals.
 */
public class VisitorXQueryMappingToCore implements VisitorXQueryExpression, NamespaceConstants {

	/**
	 * The context item: path steps and predicate loops bind it, and the context item expression
	 * reads it.
	 */
	private static final QName DOT = new QName(FS_NS, "dot");
	/**
	 * Bound by the predicate loop as its positional variable; fn:position() with no arguments is
	 * mapped to a read of it.
	 */
	private static final QName POSITION = new QName(FS_NS, "position");
	/**
	 * Bound by the predicate mapping to the size of the filtered sequence; fn:last() with no
	 * arguments reads it.
	 */
	private static final QName LAST = new QName(FS_NS, "last");
	/**
	 * Holds the value of E while the predicates of E[P] are tested, so that it is evaluated only
	 * once.
	 */
	private static final QName SEQUENCE = new QName(FS_NS, "sequence");

	/**
	 * Used to resolve prefixes, types and functions. Element constructors change its namespace
	 * bindings and default element namespace for a while and restore them in a finally block.
	 */
	private final StaticContext context;
	/**
	 * Builds the values of literals, including the empty sequence and the booleans used by the
	 * rewrites.
	 */
	private final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();

	/** Counter for the fresh variables $fs:ts_N. */
	private int fresh = 0;

	/**
	 * The static context must already hold the prolog's declarations, because names are resolved
	 * against it during mapping.
	 */
	public VisitorXQueryMappingToCore(StaticContext context) {
		this.context = context;
	}

	/**
	 * Maps the expressions of a query body or function body.
	 */
	public List<CoreExpression> process(List<XQueryExpression> exprs) throws XQueryException {
		// Maps the expressions in source order and keeps that order, so fresh names and namespace
		// scopes are set up in the same sequence as in the query.
		List<CoreExpression> result = new ArrayList<CoreExpression>();
		for (XQueryExpression e : exprs)
			result.add(e.getCoreExpression(this));
		return result;
	}

	/* ------------------------------------------------------------------------------------------
	 * Helpers
	 */

	private CoreExpression core(XQueryExpression e) throws XQueryException {
		// Runs the node's own process method and returns what it stored, so mapping is recursive
		// over the tree.
		return e.getCoreExpression(this);
	}

	/** One expression for a list: the expression itself, a parenthesized list or (). */
	private CoreExpression core(XQueryExpression node, List<XQueryExpression> exprs) throws XQueryException {
		// A null or empty list becomes the empty-sequence literal, so callers always get one Core
		// expression back.
		if (exprs == null || exprs.isEmpty()) return empty(node);
		// A single expression is used as it is, with no parentheses around it. Two or more
		// expressions, as in (a, b), are wrapped in one parenthesized Core expression.
		if (exprs.size() == 1) return core(exprs.get(0));
		return new CoreParenthesizedExpr(node, process(exprs));
	}

	private CoreExpression empty(XQueryExpression node) {
		// A literal holding the empty sequence, used for (), for the else branch of where and
		// predicate tests, and for empty lists.
		return new CoreLiteral(node, manager.emptySequence());
	}

	private CoreExpression bool(XQueryExpression node, boolean b) {
		// A boolean literal; instance of uses true for the matching case and false as the default.
		return new CoreLiteral(node, manager.newAtomicValue(XS_Boolean.get(b)));
	}

	private CoreExpression call(XQueryExpression node, FunctionDeclaration f, CoreExpression... args) {
		// The varargs are copied into an ArrayList because Arrays.asList has a fixed size; the
		// call gets a list it can change.
		return new CoreFunctionCall(node, f, new ArrayList<CoreExpression>(Arrays.asList(args)));
	}

	/** A call of an overloaded operator fs:name, e.g. fs:plus. */
	@SuppressWarnings("unchecked")
	private CoreExpression fs(XQueryExpression node, String name, CoreExpression... args) {
		// Passes every declaration registered under fs:name, so the Core call receives all
		// overloads of the operator, such as the numeric and date forms of fs:plus.
		List<FunctionDeclaration> decls = context.funcType.lookup(new QName(FS_NS, name));
		return new CoreFunctionCall(node, decls, new ArrayList<CoreExpression>(Arrays.asList(args)));
	}

	private CoreExpression data(XQueryExpression node, CoreExpression e) {
		// Atomization with fn:data, applied to operands that need atomic values: arithmetic, value
		// and general comparisons, unary signs and the range operator.
		return call(node, BuiltinFunction.FN_DATA, e);
	}

	private CoreExpression ebv(XQueryExpression node, CoreExpression e) {
		// Effective boolean value via fn:boolean, applied to conditions, where clauses, satisfies
		// clauses and logical operands.
		return call(node, BuiltinFunction.FN_BOOLEAN, e);
	}

	/** The atomized content joined by blanks, as text, comment and attribute content need. */
	private CoreExpression string(XQueryExpression node, CoreExpression e) {
		// Atomizes and joins with one blank; for example, content (1, "a", 2) becomes the string
		// "1 a 2", and an empty content gives "".
		return call(node, BuiltinFunction.FN_STRING_JOIN, data(node, e), literal(node, " "));
	}

	private CoreExpression literal(XQueryExpression node, String s) {
		return new CoreLiteral(node, manager.newAtomicValue(new XS_String(s)));
	}

	private CoreVariable var(XQueryExpression node, QName name) {
		// A reference to a name the mapping already knows, such as $fs:dot or a fresh variable,
		// with no prefix to resolve.
		return new CoreVariable(node, name);
	}

	private CoreVariable var(XQueryVariable v) throws XQueryException {
		// Resolves the prefix of a user variable against the static context; an unknown prefix
		// makes expand raise an error at the variable's position.
		return new CoreVariable(v, UtilityFunctions.expand(v.getName(), v.getPosition(), context, NamespaceEnum.variable));
	}

	private CoreVariable freshVar(XQueryExpression node) {
		// Returns $fs:ts_0, $fs:ts_1 and so on. The counter only grows, so names are unique within
		// one visitor even across nested rewrites.
		return new CoreVariable(node, new QName(FS_NS, "ts_" + (fresh++)));
	}

	private Type type(XQuerySequenceType t) throws XQueryException {
		// Sequence types are turned into Core types by a separate visitor that shares the same
		// static context.
		return t.getCoreType(new VisitorXQuerySequenceTypeMatching(context));
	}

	private AtomicType atomicType(XQueryAtomicType t) throws XQueryException {
		// The type name is expanded with the element rule, so an unprefixed name is looked up like
		// an element name.
		QName name = UtilityFunctions.expand(t.getName(), t.getPosition(), context, NamespaceEnum.element);
		// Only types in typeDefn are accepted; the StaticContext constructor puts the built-in
		// atomic types there.
		if (context.typeDefn.lookup(name) == null)
			throw new XQueryException(t.getPosition(), StaticError.ATOMIC_TYPE_NOT_FOUND);
		return AtomicType.getInstance(name);
	}

	/** for $fs:dot in left return right, in document order without duplicates. */
	private CoreExpression step(XQueryExpression node, CoreExpression left, CoreExpression right) {
		// Each item of left is bound in turn to $fs:dot, and right is evaluated with it as the
		// context item.
		CoreForClause f = new CoreForClause(node, var(node, DOT), left);
		f.setReturnExpression(right);
		// fs:distinct-doc-order sorts the joined results into document order and drops duplicate
		// nodes; a//b//c can reach the same node by more than one route.
		return call(node, BuiltinFunction.FS_DISTINCT_DOC_ORDER, f);
	}

	private CoreExpression descendantOrSelf(XQueryExpression node, CoreExpression left) {
		// Implements "//": left becomes the set of all nodes at or below left, and the next step
		// then runs from each of them.
		return step(node, left, new CoreAxisStep(node, AxisEnum.descendant_or_self,
				new CoreKindTest(node, CombineType.XS_ANYNODE)));
	}

	private CoreNodeTest nodeTest(XQueryNodeTest test) throws XQueryException {
		// Anything that is not a name test is treated as a kind test, with its sequence type
		// converted through type().
		if (test instanceof XQueryNameTest)
			return new CoreNameTest(test, ((XQueryNameTest) test).getName());
		return new CoreKindTest(test, type(((XQueryKindTest) test).getType()));
	}

	/* ------------------------------------------------------------------------------------------
	 * Operators
	 */

	public void process(XQueryArithmeticOperator op) throws XQueryException {
		// Each operator is mapped to an overloaded fs: function of the same name, and both
		// operands are atomized first. For example, $a + 1 becomes fs:plus(fn:data($a),
		// fn:data(1)).
		String name;
		switch (op.getOperation()) {
			case plus: name = "plus"; break;
			case minus: name = "minus"; break;
			case times: name = "times"; break;
			case div: name = "div"; break;
			case idiv: name = "idiv"; break;
			// mod is the only case left, so default covers it.
			default: name = "mod"; break;
		}
		op.setCoreExpression(fs(op, name, data(op, core(op.getLeft())), data(op, core(op.getRight()))));
	}

	public void process(XQueryUnaryOperator op) throws XQueryException {
		// The operand is atomized, and minus and plus each pick their numeric op: function; there
		// is no overload set for unary signs.
		op.setCoreExpression(call(op, op.getOperation() == UnaryOperatorEnum.minus
				? BuiltinFunction.OP_NUMERIC_UNARY_MINUS : BuiltinFunction.OP_NUMERIC_UNARY_PLUS,
				data(op, core(op.getOperator()))));
	}

	public void process(XQueryComparisonOperator op) throws XQueryException {
		// Both operands are mapped once, and the branch below decides whether to atomize them.
		CoreExpression left = core(op.getLeft());
		CoreExpression right = core(op.getRight());
		CoreExpression result;
		switch (op.getOperation()) {
			// Value comparisons atomize both sides and call the matching fs: operator directly.
			case value_equal: result = fs(op, "eq", data(op, left), data(op, right)); break;
			case value_not_equal: result = fs(op, "ne", data(op, left), data(op, right)); break;
			case value_lessthan: result = fs(op, "lt", data(op, left), data(op, right)); break;
			case value_lessthan_or_equal: result = fs(op, "le", data(op, left), data(op, right)); break;
			case value_greaterthan: result = fs(op, "gt", data(op, left), data(op, right)); break;
			case value_greaterthan_or_equal: result = fs(op, "ge", data(op, left), data(op, right)); break;
			// Node comparisons (is, <<, >>) work on nodes, so their operands are passed without
			// atomization.
			case node_equal: result = fs(op, "is-same-node", left, right); break;
			case lessless: result = fs(op, "node-before", left, right); break;
			case greatergreater: result = fs(op, "node-after", left, right); break;
			default:
				// general comparison: some $a in data(left) satisfies some $b in data(right)
				// satisfies $a op $b
				String name;
				switch (op.getOperation()) {
					case equal: name = "eq"; break;
					case not_equal: name = "ne"; break;
					case lessthan: name = "lt"; break;
					case lessthan_or_equal: name = "le"; break;
					case greaterthan: name = "gt"; break;
					default: name = "ge"; break;
				}
				// Two fresh variables take one atomic value each from the two sides.
				CoreVariable a = freshVar(op), b = freshVar(op);
				// The inner quantifier runs over the right side. For example, (1,2) = (2,3) is
				// true because a=2 and b=2 satisfy fs:eq; if either side is empty the result is
				// false.
				CoreExpression inner = new CoreQuantifiedExpr(op, QuantifierEnum.some, b, null, data(op, right),
						ebv(op, fs(op, name, var(op, a.getName()), var(op, b.getName()))));
				// The outer quantifier over the left side wraps the inner one, so every pair is
				// tried until one matches.
				result = new CoreQuantifiedExpr(op, QuantifierEnum.some, a, null, data(op, left), inner);
		}
		op.setCoreExpression(result);
	}

	public void process(XQueryLogicalOperator op) throws XQueryException {
		// Both operands are reduced to their effective boolean value before and/or combine them.
		op.setCoreExpression(new CoreLogicalOperator(op, op.getOperation(),
				ebv(op, core(op.getLeft())), ebv(op, core(op.getRight()))));
	}

	public void process(XQuerySequenceOperator op) throws XQueryException {
		CoreExpression left = core(op.getLeft());
		CoreExpression right = core(op.getRight());
		switch (op.getOperation()) {
			// Only the range operator atomizes its bounds, as in 1 to 3. Union, intersect and
			// except work on nodes and take their operands as they are.
			case to: op.setCoreExpression(call(op, BuiltinFunction.OP_TO, data(op, left), data(op, right))); break;
			case union: op.setCoreExpression(call(op, BuiltinFunction.OP_UNION, left, right)); break;
			case intersect: op.setCoreExpression(call(op, BuiltinFunction.OP_INTERSECT, left, right)); break;
			default: op.setCoreExpression(call(op, BuiltinFunction.OP_EXCEPT, left, right)); break;
		}
	}

	public void process(XQueryConditionalExpr op) throws XQueryException {
		// The condition list has a single entry, the effective boolean value of the possibly
		// parenthesized test expression.
		List<CoreExpression> cond = new ArrayList<CoreExpression>();
		cond.add(ebv(op, core(op, op.getEvalExpression())));
		op.setCoreExpression(new CoreConditionalExpr(op, cond, core(op.getIfExpression()), core(op.getElseExpression())));
	}

	public void process(XQueryQuantifiedExpr op) throws XQueryException {
		// The satisfies clause becomes the innermost body as its effective boolean value.
		CoreExpression result = ebv(op, core(op.getSatisfiesExpression()));
		List<XQueryBinding> bindings = op.getBindings();
		// The bindings are wrapped from last to first, so the first binding ends up outermost and
		// later ranges can use earlier variables. For example, some $x in A, $y in B satisfies C
		// becomes some $x in A (some $y in B (fn:boolean(C))).
		for (int i = bindings.size() - 1; i >= 0; i--) {
			XQueryBinding b = bindings.get(i);
			// A null Core type means the binding has no "as" clause.
			result = new CoreQuantifiedExpr(op, op.getOperation(), var(b.getVariable()),
					b.getType() == null ? null : type(b.getType()), core(b.getExpression()), result);
		}
		op.setCoreExpression(result);
	}

	/* ------------------------------------------------------------------------------------------
	 * Types
	 */

	public void process(XQueryInstanceofExpr op) throws XQueryException {
		// The case variable is fresh and its value is never read; the case only tests the type.
		CoreVariable v = freshVar(op);
		List<CoreCaseClause> cases = new ArrayList<CoreCaseClause>();
		// If the value matches the type, the case gives true; otherwise the default clause gives
		// false.
		cases.add(new CoreCaseClause(bool(op, true), type(op.getDatatype()), v));
		List<CoreExpression> operand = new ArrayList<CoreExpression>();
		operand.add(core(op.getExpression()));
		// The switch's own variable is another fresh one, separate from the case variable.
		CoreTypeSwitch ts = new CoreTypeSwitch(op, operand, cases, freshVar(op));
		ts.setDefaultExpression(bool(op, false));
		op.setCoreExpression(ts);
	}

	public void process(XQueryTypeExpr op) throws XQueryException {
		// treat as is written as a type switch: a matching value is bound to v and returned
		// unchanged.
		if (op.getOperation() == TypeOperatorEnum.treatas) {
			CoreVariable v = freshVar(op);
			List<CoreCaseClause> cases = new ArrayList<CoreCaseClause>();
			cases.add(new CoreCaseClause(var(op, v.getName()), type(op.getDatatype()), v));
			List<CoreExpression> operand = new ArrayList<CoreExpression>();
			operand.add(core(op.getExpression()));
			CoreTypeSwitch ts = new CoreTypeSwitch(op, operand, cases, freshVar(op));
			// A value that does not match reaches the default case, which calls fn:error with no
			// arguments.
			ts.setDefaultExpression(call(op, BuiltinFunction.FN_ERROR0));
			op.setCoreExpression(ts);
		}
		else if (op.getOperation() == TypeOperatorEnum.castas)
			op.setCoreExpression(new CoreCastExpr(op, core(op.getExpression()), atomicType((XQueryAtomicType) op.getDatatype())));
		else
			op.setCoreExpression(new CoreCastableExpr(op, core(op.getExpression()), atomicType((XQueryAtomicType) op.getDatatype())));
	}

	public void process(XQueryTypeSwitch op) throws XQueryException {
		List<CoreCaseClause> cases = new ArrayList<CoreCaseClause>();
		// Each case clause keeps its own type and result expression, in source order.
		for (XQueryCaseClause c : op.getCaseClauses()) {
			// the evaluator binds a variable for every case
			CoreVariable v = c.getVariable() == null ? freshVar(op) : var(c.getVariable());
			cases.add(new CoreCaseClause(core(c.getExpression()), type(c.getDatatype()), v));
		}
		// The operand expressions of the switch are mapped as a list, not merged into one.
		CoreTypeSwitch ts = new CoreTypeSwitch(op, process(op.getSwitchExpression()), cases,
				op.getVariable() == null ? freshVar(op) : var(op.getVariable()));
		// The default branch is mapped like any other expression and becomes the switch's
		// fallback.
		ts.setDefaultExpression(core(op.getDefaultExpression()));
		op.setCoreExpression(ts);
	}

	public void process(XQueryValidateExpr op) throws XQueryException {
		// When the query gives no validation mode, strict is used.
		op.setCoreExpression(new CoreValidateExpr(op, process(op.getExpression()),
				op.getValidationMode() == null ? ValidationModeEnum.strict : op.getValidationMode()));
	}

	public void process(XQueryExtensionExpr op) throws XQueryException {
		// An extension expression must have a body; a body that is null or empty is a static error
		// and nothing else is mapped.
		if (op.getExpression() == null || op.getExpression().isEmpty())
			throw new XQueryException(op.getPosition(), StaticError.UNCOMPLETE_EXTENSION);
		List<CorePragma> pragmas = new ArrayList<CorePragma>();
		for (XQueryPragma p : op.getPragmas())
			pragmas.add(new CorePragma(p.getName(), p.getContent()));
		op.setCoreExpression(new CoreExtensionExpr(op, process(op.getExpression()), pragmas));
	}

	/* ------------------------------------------------------------------------------------------
	 * Primary expressions
	 */

	public void process(XQueryContextItemExpr op) throws XQueryException {
		// "." becomes a plain reference to $fs:dot, which the enclosing path step or predicate
		// binds.
		op.setCoreExpression(var(op, DOT));
	}

	@SuppressWarnings("unchecked")
	public void process(XQueryFunctionCall op) throws XQueryException {
		// Unprefixed names resolve in the default function namespace, which is the fn: namespace
		// unless the prolog changes it.
		QName name = UtilityFunctions.expand(op.getFunctionName(), op.getPosition(), context, NamespaceEnum.function);
		List<XQueryExpression> args = op.getExpressions();
		int count = args == null ? 0 : args.size();
		// fn:position() and fn:last() with no arguments read the variables bound by the predicate
		// mapping and are not called as functions.
		if (count == 0 && FN_NS.equals(name.getNamespaceURI())
				&& (name.getLocalPart().equals("position") || name.getLocalPart().equals("last"))) {
			op.setCoreExpression(var(op, name.getLocalPart().equals("position") ? POSITION : LAST));
			return;
		}
		// constructor functions such as xs:integer("1") are casts
		if (count == 1 && context.typeDefn.lookup(name) != null) {
			op.setCoreExpression(new CoreCastExpr(op, core(args.get(0)), AtomicType.getInstance(name)));
			return;
		}
		// All overloads declared under the name; if there are none, the function is unknown and a
		// static error names it.
		List<FunctionDeclaration> decls = context.funcType.lookup(name);
		if (decls == null)
			throw new XQueryException(op.getPosition(), StaticError.FUNCTION_NOT_FOUND, new String[] { name.toString() });
		List<FunctionDeclaration> matching = new ArrayList<FunctionDeclaration>();
		// Overloads are filtered by arity only; choosing among overloads with the same arity is
		// left to the Core call.
		for (FunctionDeclaration d : decls)
			if (d.getParameterTypes().length == count) matching.add(d);
		if (matching.isEmpty())
			throw new XQueryException(op.getPosition(), StaticError.WRONG_PARAMETER_COUNT,
					new String[] { name.toString(), String.valueOf(decls.get(0).getParameterTypes().length) });
		// With no arguments, an empty mutable list is passed instead of mapping a null list.
		op.setCoreExpression(new CoreFunctionCall(op, matching, count == 0 ? new ArrayList<CoreExpression>() : process(args)));
	}

	public void process(XQueryLiteral op) throws XQueryException {
		// The literal's value is wrapped as an atomic value by the datamodel manager.
		op.setCoreExpression(new CoreLiteral(op, manager.newAtomicValue(op.getLiteral())));
	}

	public void process(XQueryOrderingExpr op) throws XQueryException {
		// ordered and unordered both turn into plain parentheses; the ordering mode has no effect
		// on the Core tree.
		op.setCoreExpression(new CoreParenthesizedExpr(op, process(op.getExpr())));
	}

	public void process(XQueryParenthesizedExpr op) throws XQueryException {
		// () maps to the empty-sequence literal, and non-empty parentheses keep their list of
		// expressions.
		if (op.getExpressions() == null || op.getExpressions().isEmpty())
			op.setCoreExpression(empty(op));
		else op.setCoreExpression(new CoreParenthesizedExpr(op, process(op.getExpressions())));
	}

	public void process(XQueryVariable op) throws XQueryException {
		op.setCoreExpression(var(op));
	}

	/* ------------------------------------------------------------------------------------------
	 * FLWOR
	 */

	public void process(XQueryFLWOR op) throws XQueryException {
		// Any order by clause is rejected with a plain message and no error code.
		if (op.hasOrderBy())
			throw new XQueryException(op.getOrderBy().getPosition(), "order by is not supported");
		// The clauses are mapped in source order, so that each binding sees the variables
		// before it; the Core clauses are nested from the inside out.
		List<CoreFLWR> clauses = new ArrayList<CoreFLWR>();
		// The list holds for and let clauses mixed in source order; anything that is not a for
		// clause is treated as a let clause.
		for (Object clause : op.getForLetClauseList()) {
			if (clause instanceof XQueryForClause) {
				// A clause with several bindings gives one Core clause per binding. For example,
				// for $a in A, $b in B becomes two nested for clauses.
				for (XQueryForClause.XQueryForBinding b : ((XQueryForClause) clause).getBindings()) {
					// The four-argument constructor also binds the "at" variable, which counts
					// from the first item.
					CoreForClause f = b.getPositionalVar() == null
							? new CoreForClause(op, var(b.getVariable()), core(b.getExpression()))
							: new CoreForClause(op, var(b.getVariable()), core(b.getExpression()), var(b.getPositionalVar()));
					// An "as" type on the binding is kept on the Core clause.
					if (b.getType() != null) f.setType(type(b.getType()));
					clauses.add(f);
				}
			}
			else {
				for (XQueryBinding b : ((XQueryLetClause) clause).getBindings()) {
					CoreLetClause l = new CoreLetClause(op, var(b.getVariable()), core(b.getExpression()));
					if (b.getType() != null) l.setType(type(b.getType()));
					clauses.add(l);
				}
			}
		}
		// The return expression is mapped after all the bindings.
		CoreExpression result = core(op.getReturnExpression());
		// The where condition wraps the return expression, so it runs innermost and sees every
		// variable; a false condition gives () for that tuple.
		if (op.hasWhereClause()) {
			List<CoreExpression> cond = new ArrayList<CoreExpression>();
			cond.add(ebv(op, core(op.getWhereClause().getExpression())));
			result = new CoreConditionalExpr(op, cond, result, empty(op));
		}
		// Each clause takes the result built so far as its body, working backwards. for $x in E1
		// let $y := E2 where C return R becomes For($x, E1, Let($y, E2, if (C) then R else ())).
		for (int i = clauses.size() - 1; i >= 0; i--) {
			clauses.get(i).setReturnExpression(result);
			result = clauses.get(i);
		}
		op.setCoreExpression(result);
	}

	/* ------------------------------------------------------------------------------------------
	 * Paths
	 */

	public void process(XQueryPathExpr op) throws XQueryException {
		CoreExpression left;
		// A path with no left side starts at the root of the context item's tree,
		// fn:root($fs:dot), as in "/a".
		if (op.getLeft() == null)
			left = call(op, BuiltinFunction.FN_ROOT, var(op, DOT));
		else left = core(op.getLeft());
		// A path with no right side, a lone "/", is just that root.
		if (op.getRight() == null) {
			op.setCoreExpression(left);
			return;
		}
		// For "a//b", left is first extended to all descendant-or-self nodes of a, and the child
		// step b then runs from each of them.
		if (op.getOperation() == PathOperatorEnum.slashslash)
			left = descendantOrSelf(op, left);
		// The right side is evaluated once for each node of left, with that node as $fs:dot.
		op.setCoreExpression(step(op, left, core(op.getRight())));
	}

	public void process(XQueryAxisStep op) throws XQueryException {
		// An explicit axis keeps its kind, and the node test is converted by nodeTest.
		op.setCoreExpression(new CoreAxisStep(op, op.getKind(), nodeTest(op.getNodeTest())));
	}

	public void process(XQueryAtStep op) throws XQueryException {
		// "@test" uses the attribute axis.
		op.setCoreExpression(new CoreAxisStep(op, AxisEnum.attribute, nodeTest(op.getNodeTest())));
	}

	public void process(XQueryAbbreviatedStep op) throws XQueryException {
		// ".." is the parent axis with a test that matches any node.
		op.setCoreExpression(new CoreAxisStep(op, AxisEnum.parent, new CoreKindTest(op, CombineType.XS_ANYNODE)));
	}

	/** A name test as step: the child axis. */
	public void process(XQueryNameTest op) throws XQueryException {
		// A name test that stands alone as a step uses the default child axis.
		op.setCoreExpression(new CoreAxisStep(op, AxisEnum.child, nodeTest(op)));
	}

	/** A kind test as step: the attribute axis for attribute tests, else the child axis. */
	public void process(XQueryKindTest op) throws XQueryException {
		SequenceTypeEnum kind = op.getType().getKind();
		// attribute() and schema-attribute() tests select attributes, which are never children, so
		// they take the attribute axis.
		AxisEnum axis = kind == SequenceTypeEnum.attribute || kind == SequenceTypeEnum.schema_attribute
				? AxisEnum.attribute : AxisEnum.child;
		op.setCoreExpression(new CoreAxisStep(op, axis, nodeTest(op)));
	}

	/**
	 * E[P] is let $fs:sequence := E, $fs:last := count($fs:sequence) for $fs:dot at $fs:position
	 * in $fs:sequence return if (P) then $fs:dot else (), where a numeric P compares with the
	 * position.
	 */
	public void process(XQueryQualifiedStep op) throws XQueryException {
		// Each predicate wraps the result of the previous one, so E[P1][P2] filters by P1 first
		// and then by P2, with positions counted again.
		CoreExpression result = core(op.getQualifiedExpression());
		for (XQueryPredicate p : op.getStepQualifiers()) {
			// A predicate with several expressions is treated as one parenthesized expression.
			CoreExpression pred = core(op, p.getExpressions());
			CoreVariable n = freshVar(op);
			List<CoreCaseClause> cases = new ArrayList<CoreCaseClause>();
			// If the predicate value is numeric, it is bound to n and compared with $fs:position.
			// For example, in (a,b,c)[2] only position 2 matches, which keeps b.
			cases.add(new CoreCaseClause(call(op, BuiltinFunction.OP_NUMERIC_EQUAL, var(op, n.getName()),
					var(op, POSITION)), AtomicType.getInstance(Numeric.class), n));
			CoreVariable d = freshVar(op);
			List<CoreExpression> operand = new ArrayList<CoreExpression>();
			operand.add(pred);
			// A non-numeric predicate value reaches the default case, which tests the effective
			// boolean value of the value bound to d.
			CoreTypeSwitch test = new CoreTypeSwitch(op, operand, cases, d);
			test.setDefaultExpression(ebv(op, var(op, d.getName())));
			List<CoreExpression> cond = new ArrayList<CoreExpression>();
			cond.add(test);
			// Loops over $fs:sequence, binding each item to $fs:dot and its position, counted from
			// the first item, to $fs:position.
			CoreForClause f = new CoreForClause(op, var(op, DOT), var(op, SEQUENCE), var(op, POSITION));
			f.setReturnExpression(new CoreConditionalExpr(op, cond, var(op, DOT), empty(op)));
			// $fs:last is bound to the sequence's size before the loop, so last() inside P can use
			// it; for (a,b,c) it is 3.
			CoreLetClause last = new CoreLetClause(op, var(op, LAST), call(op, BuiltinFunction.FN_COUNT, var(op, SEQUENCE)));
			last.setReturnExpression(f);
			// E is bound once, outermost. A nested predicate rebinds the same names, and the inner
			// binding shadows the outer one.
			CoreLetClause seq = new CoreLetClause(op, var(op, SEQUENCE), result);
			seq.setReturnExpression(last);
			result = seq;
		}
		op.setCoreExpression(result);
	}

	/* ------------------------------------------------------------------------------------------
	 * Constructors
	 */

	/**
	 * The namespace declaration attributes are in scope while the element is mapped; the other
	 * attributes come first in the content.
	 */
	public void process(XQueryElementConstructor op) throws XQueryException {
		// Collects the element's own declarations, "" for the default namespace, for the Core
		// constructor to put on the new element.
		BidirectedEnvironment<String, String> localns = new BidirectedEnvironmentMap<String, String>();
		List<String> declared = new ArrayList<String>();
		// Saved so the finally block can restore the default element namespace once the element
		// has been mapped.
		String oldDefault = context.default_elem_namespace;
		try {
			for (XQueryAttribute a : op.getAttributes()) {
				QNameExpr n = a.getName();
				boolean defaultNs = n.getPrefix() == null && n.getLocalPart().equals("xmlns");
				// The first pass handles only xmlns and xmlns:p attributes; ordinary attributes
				// are skipped here.
				if (!defaultNs && !"xmlns".equals(n.getPrefix())) continue;
				// A namespace declaration value must be a single literal, since the URI is needed
				// now to resolve names inside the element.
				if (a.getValue().size() != 1 || !(a.getValue().get(0) instanceof XQueryLiteral))
					throw new XQueryException(a.getPosition(), StaticError.NAMESPACE_NOT_LITERAL);
				String uri = ((XQueryLiteral) a.getValue().get(0)).getLiteral().toString();
				if (defaultNs) {
					// xmlns="" switches back to no namespace, which is stored as null, as in the
					// static context's initial state.
					context.default_elem_namespace = uri.length() == 0 ? null : uri;
					localns.declare("", uri);
				}
				else {
					// The binding goes into the shared context so that names in the content and in
					// attributes resolve with it.
					context.namespace.declare(n.getLocalPart(), uri);
					declared.add(n.getLocalPart());
					localns.declare(n.getLocalPart(), uri);
				}
			}
			// The element name is expanded after the first pass, so <p:a xmlns:p="u"/> already
			// sees p bound to u.
			QName name = UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.element);
			List<CoreExpression> content = new ArrayList<CoreExpression>();
			Set<QName> names = new HashSet<QName>();
			for (XQueryAttribute a : op.getAttributes()) {
				QNameExpr n = a.getName();
				// Namespace declarations were handled in the first pass and are not added as
				// content.
				if ((n.getPrefix() == null && n.getLocalPart().equals("xmlns")) || "xmlns".equals(n.getPrefix())) continue;
				// Attribute names are compared after expansion. For example, p:x and q:x clash
				// when p and q are bound to the same URI.
				if (!names.add(UtilityFunctions.expand(n, a.getPosition(), context, NamespaceEnum.attribute)))
					throw new XQueryException(a.getPosition(), StaticError.NON_DISTINCT_ATTRIBUTE_NAMES);
				// Attributes come before all other content in the constructed element.
				content.add(core(a));
			}
			for (XQueryExpression e : op.getContent()) {
				// An empty text node keeps the atomic values of adjacent enclosed expressions apart.
				if (e instanceof XQueryEnclosedExpr && !content.isEmpty() && content.get(content.size() - 1) instanceof CoreParenthesizedExpr)
					content.add(new CoreComputedTextConstructor(e, Arrays.asList(literal(e, ""))));
				// Literal text in the content becomes a text node constructor.
				if (e instanceof XQueryLiteral) {
					List<CoreExpression> text = new ArrayList<CoreExpression>();
					text.add(core(e));
					content.add(new CoreComputedTextConstructor(e, text));
				}
				else content.add(core(e));
			}
			op.setCoreExpression(new CoreComputedElementConstructor(op, name,
					content.isEmpty() ? null : new CoreParenthesizedExpr(op, content), localns));
		}
		finally {
			// Removing only the prefixes declared here brings back any outer binding of the same
			// prefix, because inner declarations shadow outer ones. This also happens when mapping
			// fails.
			for (String prefix : declared)
				context.namespace.remove(prefix);
			context.default_elem_namespace = oldDefault;
		}
	}

	/** The value parts of a direct attribute are joined without separators. */
	public void process(XQueryAttribute op) throws XQueryException {
		// Unprefixed attribute names are expanded with the attribute rule, not with the default
		// element namespace.
		QName name = UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.attribute);
		List<CoreExpression> parts = new ArrayList<CoreExpression>();
		for (XQueryExpression e : op.getValue()) {
			// Literal parts are kept as they are, and enclosed parts are atomized and joined by
			// blanks.
			if (e instanceof XQueryLiteral) parts.add(core(e));
			else parts.add(string(e, core(e)));
		}
		// The parts are joined with no separator. For example, a="x{1,2}y" gives "x", "1 2" and
		// "y", which make "x1 2y".
		CoreExpression value = parts.size() == 1 ? parts.get(0)
				: call(op, BuiltinFunction.FN_STRING_JOIN, new CoreParenthesizedExpr(op, parts), literal(op, ""));
		op.setCoreExpression(new CoreComputedAttributeConstructor(op, name, value));
	}

	public void process(XQueryEnclosedExpr op) throws XQueryException {
		// The expressions in the braces are kept as a list in one parenthesized expression, even
		// when there is only one.
		op.setCoreExpression(new CoreParenthesizedExpr(op, process(op.getExpressions())));
	}

	public void process(XQueryCdataSection op) throws XQueryException {
		List<CoreExpression> text = new ArrayList<CoreExpression>();
		// The CDATA content becomes a text node holding the literal string.
		text.add(literal(op, op.getContent()));
		op.setCoreExpression(new CoreComputedTextConstructor(op, text));
	}

	public void process(XQueryXmlComment op) throws XQueryException {
		List<CoreExpression> text = new ArrayList<CoreExpression>();
		// A direct comment's text is a fixed literal and needs no atomization.
		text.add(literal(op, op.getContent()));
		op.setCoreExpression(new CoreComputedXmlComment(op, text));
	}

	public void process(XQueryXmlProcessingInstruction op) throws XQueryException {
		List<CoreExpression> text = new ArrayList<CoreExpression>();
		// A direct processing instruction keeps its target name and its literal content.
		text.add(literal(op, op.getContent()));
		op.setCoreExpression(new CoreCompXmlPi(op, op.getTarget(), text));
	}

	public void process(XQueryComputedElementConstructor op) throws XQueryException {
		// Missing or empty content gives null; otherwise the content is merged into one
		// expression.
		CoreExpression content = op.getContent() == null || op.getContent().isEmpty() ? null : core(op, op.getContent());
		// A constant name is expanded now; a computed name, as in element {E} {...}, is mapped as
		// an expression and resolved at evaluation. Either way the element has no namespace
		// declarations of its own.
		if (op.getName() != null)
			op.setCoreExpression(new CoreComputedElementConstructor(op,
					UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.element),
					content, new BidirectedEnvironmentMap<String, String>()));
		else
			op.setCoreExpression(new CoreComputedElementConstructor(op, core(op, op.getNameExpr()), content,
					new BidirectedEnvironmentMap<String, String>()));
	}

	public void process(XQueryComputedAttributeConstructor op) throws XQueryException {
		// The content is atomized and joined by blanks; for example, attribute a {1, 2} has the
		// value "1 2".
		CoreExpression content = string(op, core(op, op.getContent()));
		if (op.getName() != null)
			op.setCoreExpression(new CoreComputedAttributeConstructor(op,
					UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.attribute), content));
		else
			op.setCoreExpression(new CoreComputedAttributeConstructor(op, core(op, op.getNameExpr()), content));
	}

	public void process(XQueryComputedDocumentConstructor op) throws XQueryException {
		// The content keeps its list form, and each expression becomes a child of the document
		// node.
		op.setCoreExpression(new CoreComputedDocumentConstructor(op, process(op.getContent())));
	}

	/** Text, comment and PI content must be one string: the atomized values joined by blanks. */
	private List<CoreExpression> stringContent(XQueryExpression node, List<XQueryExpression> content) throws XQueryException {
		List<CoreExpression> result = new ArrayList<CoreExpression>();
		// The whole content is merged into one expression and turned into a single string with
		// string().
		result.add(string(node, core(node, content)));
		return result;
	}

	public void process(XQueryComputedTextConstructor op) throws XQueryException {
		// Text node content is one string of atomized values joined by blanks.
		op.setCoreExpression(new CoreComputedTextConstructor(op, stringContent(op, op.getContent())));
	}

	public void process(XQueryComputedXmlComment op) throws XQueryException {
		// Comment content is one string of atomized values joined by blanks.
		op.setCoreExpression(new CoreComputedXmlComment(op, stringContent(op, op.getContent())));
	}

	public void process(XQueryCompXmlPi op) throws XQueryException {
		// A constant target is used as it is; a computed target expression is mapped as a list.
		if (op.getTarget() != null)
			op.setCoreExpression(new CoreCompXmlPi(op, op.getTarget(), stringContent(op, op.getContent())));
		else
			op.setCoreExpression(new CoreCompXmlPi(op, process(op.getNameExpr()), stringContent(op, op.getContent())));
	}

	public void process(XQueryCompNSConstructor op) throws XQueryException {
		// The prefix is wrapped as an NCName, and the URI is passed on unchanged.
		op.setCoreExpression(new CoreCompNSConstructor(op, new XS_NCName(op.getPrefix()), op.getUri()));
	}
}
