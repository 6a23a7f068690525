package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

import java.util.List;

/**
 * Class for FunctionDecl
 * 
 * FunctionDecl ::= "declare" "function" FQName "(" ParamList? ")" ("as"
 * SequenceType)? (FunctionBody | "external") ParamList ::= Param ("," Param)*
 * Param ::= "$" VarName TypeDeclaration? FunctionBody ::= EnclosedExpr
 * EnclosedExpr ::= "{" Expr? "}"
 * 
 */
public class XQueryFunctionDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * Name of the function.
	 */
	private final QNameExpr name;

	/**
	 * List of function's parameter.
	 */
	private final List<XQueryParameter> paramList;

	/**
	 * Return datatype of the function.
	 */
	private final XQuerySequenceType returnDatatype;

	/**
	 * List of the function's enclosed expressions.
	 */
	private final List<XQueryExpression> functionBody;

	/**
	 * Function signature.
	 */
	private FunctionDeclaration declaration;

	/**
	 * Static context for the function.
	 */
	private StaticContext staticContext;

	/**
	 * Dynamic context for the function.
	 */
	private EvaluationContext dynamicContext;

	/**
	 * Creates instance of a {@link XQueryFunctionDecl}. The function is an
	 * internal function.
	 * 
	 * @param pos
	 * @param name
	 * @param params
	 * @param type
	 * @param body
	 */
	public XQueryFunctionDecl(final PositionInfo pos, final QNameExpr name, final List<XQueryParameter> params, final XQuerySequenceType type,
			final List<XQueryExpression> body) {
		super(pos);

		this.name = name;
		this.paramList = params;
		this.returnDatatype = type;
		// A null body is what marks the function as external. An internal function therefore needs
		// a non-null list, which may be empty.
		this.functionBody = body;
	}

	/**
	 * Creates instance of a {@link XQueryFunctionDecl}. The function is an
	 * external function.
	 * 
	 * @param pos
	 * @param name
	 * @param params
	 * @param type
	 */
	public XQueryFunctionDecl(final PositionInfo pos, final QNameExpr name, final List<XQueryParameter> params, final XQuerySequenceType type) {
		// External functions have no body, so null is passed on purpose. isExternal relies on
		// this.
		this(pos, name, params, type, null);
	}

	/**
	 * Returns the name of the function.
	 * 
	 * @return
	 */
	public QNameExpr getName() {
		return this.name;
	}

	/**
	 * Returns a {@link List} with {@link XQueryParameter}.
	 * 
	 * @return
	 */
	public List<XQueryParameter> getParams() {
		return this.paramList;
	}

	/**
	 * Returns the return datatype of the function.
	 * 
	 * @return
	 */
	public XQuerySequenceType getReturnDatatype() {
		return this.returnDatatype;
	}

	/**
	 * Returns the function body.
	 * 
	 * @return
	 */
	public List<XQueryExpression> getFunctionBody() {
		return this.functionBody;
	}

	/**
	 * Returns true if the function is declared as an external function;
	 * 
	 * @return
	 */
	public boolean isExternal() {
		// Tests only the body reference. An empty body list still counts as internal.
		if (this.functionBody == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if a return datatype is defined for the function.
	 * 
	 * @return true: yes <br>
	 *         false: no
	 */
	public boolean hasReturnDatatype() {
		// A null type means no "as" clause was given.
		if (this.returnDatatype != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the function signature as {@link FunctionDeclaration}.
	 * 
	 * @return
	 */
	public FunctionDeclaration getFunctionSignature() {
		// Null until setFunctionSignature is called. The static and dynamic contexts likewise stay
		// null until their setters run, since no constructor fills them.
		return this.declaration;
	}

	/**
	 * Sets the function signature.
	 * 
	 * @param sig
	 */
	public void setFunctionSignature(FunctionDeclaration sig) {
		this.declaration = sig;
	}

	/**
	 * Returns the static context of the function.
	 * 
	 * @return
	 */
	public StaticContext getStaticContext() {
		return this.staticContext;
	}

	/**
	 * Sets the static context for the function.
	 * 
	 * @param context
	 */
	public void setStaticContext(StaticContext context) {
		this.staticContext = context;
	}

	/**
	 * Returns the dynamic context of the function.
	 * 
	 * @return
	 */
	public EvaluationContext getDynamicContext() {
		return this.dynamicContext;
	}

	/**
	 * Sets the dynamic context for the function.
	 * 
	 * @param context
	 */
	public void setDynamicContext(EvaluationContext context) {
		this.dynamicContext = context;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
