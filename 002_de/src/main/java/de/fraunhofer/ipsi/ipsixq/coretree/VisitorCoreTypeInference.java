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
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.AttributeType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.DocumentType;
import de.fraunhofer.ipsi.ipsixq.datatypes.ElementType;
import de.fraunhofer.ipsi.ipsixq.datatypes.EmptySequenceType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.enums.AxisEnum;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Static type inference: sets the type of every node of a core expression. A type is never
 * narrower than what evaluation can give; where nothing better is known it is xs:anyType, any
 * sequence of items.
 */
public class VisitorCoreTypeInference
    extends VisitorCoreAbstract
{
	private final StaticContext statEnv;

	/**
	 * Types of the variables bound in the visited expression. A binding is declared while its
	 * body is visited; the binding it hides is restored afterwards.
	 */
	private final Map<QName, Type> varEnv = new HashMap<QName, Type>();

	private static final Type BOOLEAN = AtomicType.getInstance(XS_Boolean.class);

	private static final Type ATOMIC = AtomicType.getInstance(XDT_AnyAtomicType.class);

	public VisitorCoreTypeInference(StaticContext statEnv)
	{
		this.statEnv = statEnv;
	}

	/**
	 * The type of a list of expressions evaluated one after the other.
	 */
	public Type process(List<CoreExpression> list)
	    throws XQueryException
	{
		Type result = EmptySequenceType.TYPE;
		for (CoreExpression expr : list) {
			Type t = expr.inferType(this);
			result = (result == EmptySequenceType.TYPE) ? t
			    : new CombineType(CombineType.SEQUENCE, result, t);
		}
		return simplify(result);
	}

	// ====================================================
	// Helper Methods
	// ====================================================

	/**
	 * Simplifies a type; should that fail, xs:anyType is always right.
	 */
	private Type simplify(Type t)
	{
		if (t == RepeatType.XS_ANYTYPE) {
			return t;
		}
		try {
			return t.simplify(statEnv);
		} catch (RuntimeException e) {
			return RepeatType.XS_ANYTYPE;
		}
	}

	private boolean isSubTypeOf(Type t1, Type t2)
	{
		try {
			return t1.isSubTypeOf(t2, statEnv) || t1.canBePromotedTo(t2, statEnv);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Type union(Type t1, Type t2)
	{
		return simplify(new CombineType(CombineType.UNION, t1, t2));
	}

	/**
	 * The type of a variable bound as item of a sequence of type t.
	 */
	private Type item(Type t)
	{
		Type result = t.prime();
		return result;
	}

	/**
	 * Prime type with a quantifier.
	 */
	private Type repeat(RepeatType.Enum quantifier, Type prime)
	{
		if (quantifier == RepeatType.EMPTY) {
			return EmptySequenceType.TYPE;
		}
		if (quantifier == RepeatType.ANY && prime == CombineType.XS_ANYITEM) {
			return RepeatType.XS_ANYTYPE;
		}
		return simplify(new RepeatType(quantifier, prime));
	}

	private Type bind(QName name, Type t)
	{
		return varEnv.put(name, t);
	}

	private void unbind(QName name, Type old)
	{
		if (old == null) {
			varEnv.remove(name);
		} else {
			varEnv.put(name, old);
		}
	}

	/**
	 * The type of an expression visited with the variable, if any, bound to the given type.
	 */
	private Type inferBound(CoreVariable var, Type t, CoreExpression expr)
	    throws XQueryException
	{
		if (var == null) {
			return expr.inferType(this);
		}
		Type old = bind(var.getName(), t);
		Type result = expr.inferType(this);
		unbind(var.getName(), old);
		return result;
	}

	// ===============================================
	// Basic Expressions
	// ===============================================

	public void process(CoreLiteral op)
	{
		Sequence literal = op.getLiteral();
		Type result = RepeatType.XS_ANYTYPE;
		if (literal.isEmpty()) {
			result = EmptySequenceType.TYPE;
		} else if (literal.size() == 1 && literal.get(0) instanceof AtomicValue
		    && ((AtomicValue) literal.get(0)).typeName() != null) {
			result = AtomicType.getInstance(((AtomicValue) literal.get(0)).typeName());
		}
		op.setDatatype(result);
	}

	/**
	 * A variable bound in the expression has the type of its binding, a global one the type the
	 * static context declares.
	 */
	public void process(CoreVariable op)
	{
		Type result = varEnv.get(op.getName());
		if (result == null && statEnv.varType.lookup(op.getName()) != null) {
			result = statEnv.varType.lookup(op.getName());
		}
		op.setDatatype(result == null ? RepeatType.XS_ANYTYPE : result);
	}

	public void process(CoreParenthesizedExpr op)
	    throws XQueryException
	{
		op.setDatatype(this.process(op.getExpressions()));
	}

	/**
	 * Evaluation takes the first declaration whose parameters accept the arguments. That is the
	 * first one accepting the argument types or one before it, so the result is the union of the
	 * result types up to that declaration (of all if none accepts them).
	 */
	public void process(CoreFunctionCall op)
	    throws XQueryException
	{
		Type[] args = new Type[op.getExpressions().size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = op.getExpressions().get(i).inferType(this);
		}
		Type result = null;
		if (op.getFunction().size() == 1 && (op.getFunction().get(0) == BuiltinFunction.FS_DISTINCT_DOC_ORDER
		    || op.getFunction().get(0) == BuiltinFunction.FN_DATA
		    && isSubTypeOf(args[0], new RepeatType(RepeatType.ANY, ATOMIC)))) {
			// sorting keeps the types of the items and at least one of them; atomic values are
			// their own data
			op.setDatatype(args[0]);
			return;
		}
		for (FunctionDeclaration decl : op.getFunction()) {
			result = (result == null) ? decl.getReturnType()
			    : new CombineType(CombineType.UNION, result, decl.getReturnType());
			boolean accepts = decl.getParameterTypes().length == args.length;
			for (int i = 0; accepts && i < args.length; i++) {
				accepts = isSubTypeOf(args[i], decl.getParameterTypes()[i]);
			}
			if (accepts) {
				break;
			}
		}
		op.setDatatype(result == null ? RepeatType.XS_ANYTYPE : simplify(result));
	}

	// ===============================================
	// FLWOR, conditional, quantified and typeswitch
	// ===============================================

	/**
	 * for $x in E1 return E2: the prime type of E2, as often as E1 times E2 allows.
	 */
	public void process(CoreForClause op)
	    throws XQueryException
	{
		Type in = op.getExpression().inferType(this);
		Type varType = (op.getType() != null) ? op.getType() : item(in);
		Type old = bind(op.getVariable().getName(), varType);
		Type oldPos = null;
		if (op.getPositionVar() != null) {
			oldPos = bind(op.getPositionVar().getName(), AtomicType.getInstance(XS_Integer.class));
		}
		Type ret = op.getReturnExpression().inferType(this);
		if (op.getPositionVar() != null) {
			unbind(op.getPositionVar().getName(), oldPos);
		}
		unbind(op.getVariable().getName(), old);
		op.setDatatype(repeat(in.quantifier().product(ret.quantifier()), ret.prime()));
	}

	public void process(CoreLetClause op)
	    throws XQueryException
	{
		Type in = op.getExpression().inferType(this);
		op.setDatatype(inferBound(op.getVariable(), (op.getType() != null) ? op.getType() : in, op.getReturnExpression()));
	}

	public void process(CoreConditionalExpr op)
	    throws XQueryException
	{
		this.process(op.getEvalExpression());
		Type thenType = op.getIfExpression().inferType(this);
		Type elseType = (op.getElseExpression() != null) ? op.getElseExpression().inferType(this)
		    : EmptySequenceType.TYPE;
		op.setDatatype(union(thenType, elseType));
	}

	public void process(CoreLogicalOperator op)
	    throws XQueryException
	{
		op.getLeft().inferType(this);
		op.getRight().inferType(this);
		op.setDatatype(BOOLEAN);
	}

	public void process(CoreQuantifiedExpr op)
	    throws XQueryException
	{
		Type in = op.getInExpr().inferType(this);
		inferBound(op.getVar(), (op.getType() != null) ? op.getType() : item(in), op.getSatisfiesExpr());
		op.setDatatype(BOOLEAN);
	}

	/**
	 * The union of the types of all branches.
	 */
	public void process(CoreTypeSwitch op)
	    throws XQueryException
	{
		Type switchType = this.process(op.getSwitchExpression());
		Type result = null;
		for (CoreCaseClause clause : op.getCaseClauses()) {
			Type t = inferBound(clause.getVariable(), clause.getCaseType(), clause.getExpression());
			result = (result == null) ? t : new CombineType(CombineType.UNION, result, t);
		}
		if (op.getDefaultExpression() != null) {
			Type t = inferBound(op.getVariable(), switchType, op.getDefaultExpression());
			result = (result == null) ? t : new CombineType(CombineType.UNION, result, t);
		}
		op.setDatatype(result == null ? EmptySequenceType.TYPE : simplify(result));
	}

	/**
	 * A cast of the empty sequence gives the empty sequence.
	 */
	public void process(CoreCastExpr op)
	    throws XQueryException
	{
		op.getExpression().inferType(this);
		op.setDatatype(new RepeatType(RepeatType.OPTIONAL, op.getCastType()));
	}

	public void process(CoreCastableExpr op)
	    throws XQueryException
	{
		op.getExpression().inferType(this);
		op.setDatatype(BOOLEAN);
	}

	public void process(CoreValidateExpr op)
	    throws XQueryException
	{
		this.process(op.getExpression());
		op.setDatatype(RepeatType.XS_ANYTYPE);
	}

	/**
	 * Pragmas change nothing here: the type of the expression.
	 */
	public void process(CoreExtensionExpr op)
	    throws XQueryException
	{
		op.setDatatype(this.process(op.getExpression()));
	}

	// ===============================================
	// Constructors
	// ===============================================

	public void process(CoreComputedElementConstructor op)
	    throws XQueryException
	{
		if (op.getContent() != null) {
			op.getContent().inferType(this);
		}
		if (op.hasNameExpr()) {
			op.getNameExpr().inferType(this);
			op.setDatatype(ElementType.XS_ANYELEMENT);
		} else {
			op.setDatatype(new ElementType(op.getName(), null));
		}
	}

	public void process(CoreComputedAttributeConstructor op)
	    throws XQueryException
	{
		if (op.getContent() != null) {
			op.getContent().inferType(this);
		}
		if (op.hasNameExpr()) {
			op.getNameExpr().inferType(this);
		}
		op.setDatatype(AttributeType.XS_ANYATTRIBUTE);
	}

	public void process(CoreComputedDocumentConstructor op)
	    throws XQueryException
	{
		this.process(op.getContent());
		op.setDatatype(DocumentType.XS_ANYDOCUMENT);
	}

	public void process(CoreComputedTextConstructor op)
	    throws XQueryException
	{
		this.process(op.getContent());
		op.setDatatype(new RepeatType(RepeatType.OPTIONAL, AtomicType.DM_TEXT_NODE));
	}

	public void process(CoreComputedXmlComment op)
	    throws XQueryException
	{
		this.process(op.getContent());
		op.setDatatype(AtomicType.DM_COMMENT_NODE);
	}

	public void process(CoreCompXmlPi op)
	    throws XQueryException
	{
		this.process(op.getContent());
		if (op.hasNameExpr()) {
			this.process(op.getName());
		}
		op.setDatatype(AtomicType.DM_PROCESSING_INSTRUCTION_NODE);
	}

	public void process(CoreCompNSConstructor op)
	{
		op.setDatatype(RepeatType.XS_ANYTYPE);
	}

	// ===============================================
	// Navigation
	// ===============================================

	/**
	 * Any number of nodes passing the node test; at most one on the self and parent axes.
	 */
	public void process(CoreAxisStep op)
	    throws XQueryException
	{
		Type test = op.getNodeTest().inferType(this);
		if (op.getKind() == AxisEnum.attribute && !(op.getNodeTest() instanceof CoreKindTest)) {
			test = AttributeType.XS_ANYATTRIBUTE;
		}
		RepeatType.Enum quantifier = RepeatType.ANY;
		if (op.getKind() == AxisEnum.self || op.getKind() == AxisEnum.parent) {
			quantifier = RepeatType.OPTIONAL;
		}
		op.setDatatype(new RepeatType(quantifier, test.prime()));
	}

	public void process(CoreKindTest op)
	{
		op.setDatatype(op.getType());
	}

	public void process(CoreNameTest op)
	{
		op.setDatatype(CombineType.XS_ANYNODE);
	}
}
