/*
 * Walks an XQuery syntax tree with the visitor pattern and writes it back as query text through an
 * indenting printer. Each process method prints the keywords for its node and, at the right point,
 * calls acceptVisitor(this) on its children, so the order of those calls is the order of the
 * output. The visitor shares two pieces of state: the printer `out`, whose indentIncrease and
 * indentDecrease calls must come in pairs, and the `core` flag, which process(XQuery) switches off
 * while it fetches each Core expression. Small helpers print the shapes that recur: comma lists,
 * braces, binary operators, quoted literals and escaped constructor text.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.util.IndentPrinter;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryArithmeticOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryBinding;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryCaseClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryComparisonOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryConditionalExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExtensionExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryFLWOR;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryForClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryInstanceofExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryLetClause;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryLogicalOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryOrderSpec;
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
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryBaseURIDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryConstructionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryCopyNamespacesDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultCollationDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultOrderingDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryEmptyOrderDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryFunctionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryOptionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryParameter;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryPrologDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQuerySchemaImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVarDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVersionDecl;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAttributeTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryDocumentTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryElementTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryProcessingInstructionTest;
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
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryPathExpr;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryPredicate;
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryQualifiedStep;

import java.io.Writer;
import java.util.List;

/**
 * A visitor that writes the query tree back as XQuery text. In core mode the prolog is written
 * as XQuery and each expression of the query body as the Core expression attached to it.
 */
public class VisitorXQueryPrettyPrint implements VisitorXQueryExpression, VisitorXQueryModulesAndProlog,
		VisitorXQueryTypes {

	/**
	 * The writer that manages the indent-stuff.
	 */
	private final IndentPrinter out;

	/**
	 * Print the Core expressions of the query body instead of the XQuery expressions.
	 */
	private boolean core;

	/**
	 * Defaults to plain mode (core false), so the query body is printed as XQuery.
	 */
	public VisitorXQueryPrettyPrint(Writer output) {
		this(output, false);
	}

	public VisitorXQueryPrettyPrint(Writer output, boolean core) {
		this.out = new IndentPrinter(output);
		// Sets the printer's indent step to 3; it takes effect when a block calls indentIncrease
		// and then starts a new line.
		this.out.setIndent(3);
		this.core = core;
	}

	/**
	 * Prints the expressions separated by commas.
	 */
	private void list(List<? extends XQueryExpression> exprs) throws XQueryException {
		// A null list prints nothing, and so does an empty one. A list [a, b, c] prints as "a, b,
		// c", with no separator before the first item.
		if (exprs == null) return;
		for (int i = 0; i < exprs.size(); i++) {
			if (i > 0) out.print(", ");
			exprs.get(i).acceptVisitor(this);
		}
	}

	private void enclosed(List<XQueryExpression> exprs) throws XQueryException {
		// The braces are always printed, even for a null or empty list, so an empty list gives "{
		// }" with two spaces.
		out.print("{ ");
		list(exprs);
		out.print(" }");
	}

	private void type(XQuerySequenceType t) throws XQueryException {
		// Dispatches to whichever type method below matches the runtime class of the sequence
		// type.
		t.acceptVisitor(this);
	}

	private static String quote(String s) {
		// Builds a string literal: a double quote inside is doubled, and & becomes &amp;. For
		// example, a"b&c comes out as "a""b&amp;c". A null argument fails with a
		// NullPointerException.
		return "\"" + s.replace("&", "&amp;").replace("\"", "\"\"") + "\"";
	}

	private void binary(XQueryExpression left, Object op, XQueryExpression right) throws XQueryException {
		left.acceptVisitor(this);
		// The operator is printed through its toString, with one space on each side. No
		// parentheses are added here; the only grouping that shows in the output is what other
		// nodes print themselves, such as XQueryParenthesizedExpr.
		out.print(" " + op + " ");
		right.acceptVisitor(this);
	}

	/* ------------------------------------------------------------------------------------------
	 * Modules and prolog
	 */

	public void process(XQuery op) throws XQueryException {
		// The prolog always comes before the body expressions.
		op.getProlog().acceptVisitor(this);
		List<XQueryExpression> exprs = op.getExpressions();
		for (int i = 0; i < exprs.size(); i++) {
			// Top-level body expressions are separated by a comma and a line break, with nothing
			// after the last one.
			if (i > 0) {
				out.print(",");
				out.newLine();
			}
			if (core) {
				// Without an attached Core expression, the XQuery expression is printed instead.
				core = false;
				// The cast requires each body expression to extend XQueryExpressionAbstract, or a
				// ClassCastException follows. This visitor is passed in while core is false.
				CoreExpression c = ((XQueryExpressionAbstract) exprs.get(i)).getCoreExpression(this);
				// Restores core mode for the next body expression. If getCoreExpression throws,
				// control leaves before this line and the flag stays false.
				core = true;
				// Prints the Core expression's toString. When c is null, nothing is printed at
				// this point.
				if (c != null) out.print(c.toString());
			}
			else exprs.get(i).acceptVisitor(this);
		}
	}

	/**
	 * Library modules call declarations directly rather than process(XQueryProlog). That puts the
	 * module declaration between the version declaration and all other declarations.
	 */
	public void process(XQueryLibraryModule op) throws XQueryException {
		if (op.getProlog().getVersion() != null) op.getProlog().getVersion().acceptVisitor(this);
		op.getDeclaration().acceptVisitor(this);
		declarations(op.getProlog());
	}

	public void process(XQueryModuleDecl op) throws XQueryException {
		// For example, prefix m with namespace urn:x prints as: module namespace m = "urn:x";
		out.print("module namespace " + op.getName() + " = " + quote(op.getTargetNamespace()) + ";");
		out.newLine();
	}

	public void process(XQueryVersionDecl op) throws XQueryException {
		out.print("xquery version " + op.getVersion() + ";");
		out.newLine();
	}

	public void process(XQueryDefaultCollationDecl op) throws XQueryException {
		out.print("declare default collation " + quote(op.getLiteral()) + ";");
		out.newLine();
	}

	public void process(XQueryDefaultNamespaceDecl op) throws XQueryException {
		// Any kind other than element is written as function.
		out.print("declare default " + (op.getKind() == NamespaceEnum.element ? "element" : "function")
				+ " namespace " + quote(op.getLiteral()) + ";");
		out.newLine();
	}

	public void process(XQueryConstructionDecl op) throws XQueryException {
		out.print("declare construction " + op.getMode() + ";");
		out.newLine();
	}

	public void process(XQueryDefaultOrderingDecl op) throws XQueryException {
		out.print("declare ordering " + op.getMode() + ";");
		out.newLine();
	}

	public void process(XQueryOptionDecl op) throws XQueryException {
		out.print("declare option " + op.getOption() + " " + quote(op.getLiteral()) + ";");
		out.newLine();
	}

	public void process(XQueryCopyNamespacesDecl op) throws XQueryException {
		// Underscores in the mode names become hyphens, so a mode written x_y prints as x-y. The
		// preserve mode always comes before the inherit mode.
		out.print("declare copy-namespaces " + op.getPreserveMode().toString().replace('_', '-') + ", "
				+ op.getInheritMode().toString().replace('_', '-') + ";");
		out.newLine();
	}

	public void process(XQueryEmptyOrderDecl op) throws XQueryException {
		out.print("declare default order empty " + op.getMode() + ";");
		out.newLine();
	}

	public void process(XQueryFunctionDecl op) throws XQueryException {
		out.print("declare function " + op.getName() + "(");
		List<XQueryParameter> params = op.getParams();
		// getParams must not return null, because its size is read without a check. A declaration
		// with no parameters prints as "name()".
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) out.print(", ");
			params.get(i).getVariable().acceptVisitor(this);
			if (params.get(i).getDatatype() != null) {
				out.print(" as ");
				type(params.get(i).getDatatype());
			}
		}
		out.print(")");
		if (op.getReturnDatatype() != null) {
			out.print(" as ");
			type(op.getReturnDatatype());
		}
		// An external function ends with "external;" and has no body. Otherwise the body sits
		// between braces one indent level deeper.
		if (op.isExternal()) out.print(" external;");
		else {
			out.print(" {");
			// Raising the indent before the line break indents the first body line. Lowering it
			// before the next break puts the closing "};" back at the outer level.
			out.indentIncrease();
			out.newLine();
			// The body expressions are printed as one comma list, with no line break between them.
			list(op.getFunctionBody());
			out.indentDecrease();
			out.newLine();
			out.print("};");
		}
		out.newLine();
	}

	public void process(XQueryNamespaceDecl op) throws XQueryException {
		out.print("declare namespace " + op.getName() + " = " + quote(op.getLiteral()) + ";");
		out.newLine();
	}

	public void process(XQuerySchemaImport op) throws XQueryException {
		out.print("import schema ");
		// A prefix takes priority over the default-namespace flag. If neither is set, only the
		// target namespace literal follows "import schema".
		if (op.getPrefix() != null) out.print("namespace " + op.getPrefix() + " = ");
		else if (op.isDefaultNS()) out.print("default element namespace ");
		out.print(quote(op.getLiteral()));
		atLiterals(op.getAtLiterals());
		out.print(";");
		out.newLine();
	}

	private void atLiterals(List<String> at) {
		// A null or empty list prints nothing. The list ["a", "b"] prints as ` at "a", "b"`, with
		// the first item introduced by "at" and later ones by commas.
		if (at == null) return;
		for (int i = 0; i < at.size(); i++)
			out.print((i == 0 ? " at " : ", ") + quote(at.get(i)));
	}

	public void process(XQueryModuleImport op) throws XQueryException {
		out.print("import module ");
		if (op.getPrefix() != null) out.print("namespace " + op.getPrefix() + " = ");
		out.print(quote(op.getLiteral()));
		atLiterals(op.getAtLiterals());
		out.print(";");
		out.newLine();
	}

	public void process(XQueryVarDecl op) throws XQueryException {
		out.print("declare variable ");
		op.getVariable().acceptVisitor(this);
		if (op.getDatatype() != null) {
			out.print(" as ");
			type(op.getDatatype());
		}
		// An external variable has no initializer. Otherwise ":=" and the expression follow, on
		// the same line.
		if (op.isExternal()) out.print(" external;");
		else {
			out.print(" := ");
			op.getExpression().acceptVisitor(this);
			out.print(";");
		}
		out.newLine();
	}

	/**
	 * Prints the declarations grouped by kind, in the order the static context reads them.
	 */
	public void process(XQueryProlog op) throws XQueryException {
		// The version declaration is printed first when present, and declarations then prints
		// everything else.
		if (op.getVersion() != null) op.getVersion().acceptVisitor(this);
		declarations(op);
	}

	private void declarations(XQueryProlog op) throws XQueryException {
		// Declarations come out in this fixed order of kinds, not in source order. For example, a
		// namespace declaration written after a variable declaration is printed before it. Each
		// getter must return a non-null list.
		prolog(op.getDefaultElementNamespace());
		prolog(op.getDefaultFunctionNamespace());
		prolog(op.getDefaultCollation());
		prolog(op.getBaseURI());
		prolog(op.getConstructionMode());
		prolog(op.getOrderingMode());
		prolog(op.getEmptyOrderDecl());
		prolog(op.getCopyNamespacesDecl());
		prolog(op.getNamespaceDecls());
		prolog(op.getSchemaImports());
		prolog(op.getModuleImports());
		prolog(op.getVarDefns());
		prolog(op.getFunctionDefns());
		prolog(op.getOptionDecl());
	}

	private void prolog(List<? extends XQueryPrologDecl> decls) throws XQueryException {
		// A null list throws a NullPointerException here, while an empty list prints nothing.
		for (XQueryPrologDecl decl : decls)
			decl.acceptVisitor(this);
	}

	public void process(XQueryBaseURIDecl op) throws XQueryException {
		out.print("declare base-uri " + quote(op.getLiteral()) + ";");
		out.newLine();
	}

	/* ------------------------------------------------------------------------------------------
	 * Expressions
	 */

	public void process(XQueryArithmeticOperator op) throws XQueryException {
		binary(op.getLeft(), op.getOperation(), op.getRight());
	}

	public void process(XQueryTypeExpr op) throws XQueryException {
		op.getExpression().acceptVisitor(this);
		// The operation's text goes between the expression and the type, each with a space on
		// either side.
		out.print(" " + op.getOperation() + " ");
		type(op.getDatatype());
	}

	public void process(XQueryComparisonOperator op) throws XQueryException {
		binary(op.getLeft(), op.getOperation(), op.getRight());
	}

	public void process(XQueryConditionalExpr op) throws XQueryException {
		out.print("if (");
		// The condition may be a comma list, which is printed inside the parentheses.
		list(op.getEvalExpression());
		out.print(") then ");
		op.getIfExpression().acceptVisitor(this);
		out.print(" else ");
		op.getElseExpression().acceptVisitor(this);
	}

	public void process(XQueryFLWOR op) throws XQueryException {
		// Each clause ends with a line break, so the for, let, where, order by and return lines
		// stack at the current indent. Any clause that is not a for clause is cast to a let
		// clause.
		for (Object clause : op.getForLetClauseList()) {
			if (clause instanceof XQueryForClause) {
				out.print("for ");
				List<XQueryForClause.XQueryForBinding> bindings = ((XQueryForClause) clause).getBindings();
				// Each for binding prints as the variable, an optional "as" type, an optional "at"
				// positional variable, then "in" and the expression. For example: $x as item() at
				// $i in $s.
				for (int i = 0; i < bindings.size(); i++) {
					if (i > 0) out.print(", ");
					XQueryForClause.XQueryForBinding b = bindings.get(i);
					b.getVariable().acceptVisitor(this);
					if (b.getType() != null) {
						out.print(" as ");
						type(b.getType());
					}
					if (b.getPositionalVar() != null) {
						out.print(" at ");
						b.getPositionalVar().acceptVisitor(this);
					}
					out.print(" in ");
					b.getExpression().acceptVisitor(this);
				}
			}
			else {
				out.print("let ");
				List<XQueryBinding> bindings = ((XQueryLetClause) clause).getBindings();
				for (int i = 0; i < bindings.size(); i++) {
					if (i > 0) out.print(", ");
					// Let bindings share the binding helper, using ":=" as the separator.
					binding(bindings.get(i), " := ");
				}
			}
			out.newLine();
		}
		if (op.hasWhereClause()) {
			out.print("where ");
			op.getWhereClause().getExpression().acceptVisitor(this);
			out.newLine();
		}
		if (op.hasOrderBy()) {
			// The direction and the empty ordering are always written out in full, for example "$x
			// ascending empty least". A collation is added only when one is set.
			out.print(op.getOrderBy().isStable() ? "stable order by " : "order by ");
			List<XQueryOrderSpec> specs = op.getOrderBy().getOrderSpecLists();
			for (int i = 0; i < specs.size(); i++) {
				if (i > 0) out.print(", ");
				XQueryOrderSpec spec = specs.get(i);
				spec.getExpression().acceptVisitor(this);
				out.print(spec.isAscending() ? " ascending" : " descending");
				out.print(spec.isEmptyGreatest() ? " empty greatest" : " empty least");
				if (spec.getCollation() != null) out.print(" collation " + quote(spec.getCollation()));
			}
			out.newLine();
		}
		// No line break follows the return expression, so any text printed after this node
		// continues on the same line.
		out.print("return ");
		op.getReturnExpression().acceptVisitor(this);
	}

	/**
	 * Shared by let clauses (":=") and quantified expressions (" in "). The type annotation is
	 * printed only when present.
	 */
	private void binding(XQueryBinding b, String sep) throws XQueryException {
		b.getVariable().acceptVisitor(this);
		if (b.getType() != null) {
			out.print(" as ");
			type(b.getType());
		}
		out.print(sep);
		b.getExpression().acceptVisitor(this);
	}

	public void process(XQueryInstanceofExpr op) throws XQueryException {
		op.getExpression().acceptVisitor(this);
		out.print(" instance of ");
		type(op.getDatatype());
	}

	public void process(XQueryLogicalOperator op) throws XQueryException {
		binary(op.getLeft(), op.getOperation(), op.getRight());
	}

	public void process(XQueryQuantifiedExpr op) throws XQueryException {
		// Prints the quantifier text, then the bindings separated by commas, then "satisfies" and
		// the test.
		out.print(op.getOperation() + " ");
		List<XQueryBinding> bindings = op.getBindings();
		for (int i = 0; i < bindings.size(); i++) {
			if (i > 0) out.print(", ");
			binding(bindings.get(i), " in ");
		}
		out.print(" satisfies ");
		op.getSatisfiesExpression().acceptVisitor(this);
	}

	public void process(XQuerySequenceOperator op) throws XQueryException {
		binary(op.getLeft(), op.getOperation(), op.getRight());
	}

	public void process(XQueryTypeSwitch op) throws XQueryException {
		out.print("typeswitch (");
		list(op.getSwitchExpression());
		out.print(")");
		// Each case line and the default line sit one indent level deeper. The indent is lowered
		// after the default expression without a new line, so the following text stays on that
		// line.
		out.indentIncrease();
		for (XQueryCaseClause c : op.getCaseClauses()) {
			out.newLine();
			out.print("case ");
			// A case without a variable prints only its type, for example "case item() return
			// ...".
			if (c.getVariable() != null) {
				c.getVariable().acceptVisitor(this);
				out.print(" as ");
			}
			type(c.getDatatype());
			out.print(" return ");
			c.getExpression().acceptVisitor(this);
		}
		out.newLine();
		out.print("default ");
		// With a variable, the default line reads "default $v return".
		if (op.getVariable() != null) {
			op.getVariable().acceptVisitor(this);
			out.print(" ");
		}
		out.print("return ");
		op.getDefaultExpression().acceptVisitor(this);
		out.indentDecrease();
	}

	public void process(XQueryUnaryOperator op) throws XQueryException {
		// The operator text is printed directly before the operand, with no space between them.
		out.print(op.getOperation().toString());
		op.getOperator().acceptVisitor(this);
	}

	public void process(XQueryValidateExpr op) throws XQueryException {
		out.print("validate ");
		// The validation mode is optional and is followed by a space.
		if (op.getValidationMode() != null) out.print(op.getValidationMode() + " ");
		enclosed(op.getExpression());
	}

	public void process(XQueryExtensionExpr op) throws XQueryException {
		for (XQueryPragma p : op.getPragmas())
			out.print("(# " + p.getName() + " " + p.getContent() + " #) ");
		enclosed(op.getExpression());
	}

	public void process(XQueryContextItemExpr op) throws XQueryException {
		out.print(".");
	}

	public void process(XQueryFunctionCall op) throws XQueryException {
		out.print(op.getFunctionName() + "(");
		list(op.getExpressions());
		out.print(")");
	}

	public void process(XQueryLiteral op) throws XQueryException {
		// Only XS_String literals are quoted, through quote. Every other literal is printed
		// through its toString, unquoted.
		if (op.getLiteral() instanceof XS_String) out.print(quote(op.getLiteral().toString()));
		else out.print(op.getLiteral().toString());
	}

	public void process(XQueryOrderingExpr op) throws XQueryException {
		out.print(op.getOperation() + " ");
		enclosed(op.getExpr());
	}

	public void process(XQueryParenthesizedExpr op) throws XQueryException {
		out.print("(");
		list(op.getExpressions());
		out.print(")");
	}

	public void process(XQueryVariable op) throws XQueryException {
		out.print("$" + op.getName());
	}

	/* ------------------------------------------------------------------------------------------
	 * Constructors
	 */

	/**
	 * Text of direct constructors: the characters XML and enclosed expressions treat specially are
	 * escaped.
	 */
	private static String escape(String s) {
		// & is replaced first so the & in "&lt;" is not escaped a second time. Braces are doubled
		// so they are not read as enclosed expressions. For example, a<{b} becomes a&lt;{{b}}.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("{", "{{").replace("}", "}}");
	}

	public void process(XQueryAttribute op) throws XQueryException {
		// The leading space separates each attribute from the element name or from the attribute
		// before it.
		out.print(" " + op.getName() + "=\"");
		for (XQueryExpression part : op.getValue()) {
			// Literal parts are escaped and their double quotes become &quot;, so x"y prints as
			// x&quot;y. Other parts, such as enclosed expressions, print themselves, braces
			// included.
			if (part instanceof XQueryLiteral)
				out.print(escape(((XQueryLiteral) part).getLiteral().toString()).replace("\"", "&quot;"));
			else part.acceptVisitor(this);
		}
		out.print("\"");
	}

	public void process(XQueryCdataSection op) throws XQueryException {
		// The content is written unescaped between the CDATA markers.
		out.print("<![CDATA[" + op.getContent() + "]]>");
	}

	public void process(XQueryComputedAttributeConstructor op) throws XQueryException {
		out.print("attribute ");
		// Passes the static name as text, or null so that computedName falls back to the name
		// expression.
		computedName(op.getName() == null ? null : op.getName().toString(), op.getNameExpr());
		enclosed(op.getContent());
	}

	private void computedName(String name, List<XQueryExpression> nameExpr) throws XQueryException {
		// A static name prints followed by a space. Otherwise the name expression is printed in
		// braces, for example "{ $n } ", and the content braces follow.
		if (name != null) out.print(name + " ");
		else {
			enclosed(nameExpr);
			out.print(" ");
		}
	}

	public void process(XQueryComputedDocumentConstructor op) throws XQueryException {
		out.print("document ");
		enclosed(op.getContent());
	}

	public void process(XQueryComputedElementConstructor op) throws XQueryException {
		out.print("element ");
		computedName(op.getName() == null ? null : op.getName().toString(), op.getNameExpr());
		enclosed(op.getContent());
	}

	public void process(XQueryComputedTextConstructor op) throws XQueryException {
		out.print("text ");
		enclosed(op.getContent());
	}

	public void process(XQueryElementConstructor op) throws XQueryException {
		out.print("<" + op.getName());
		// The attributes are printed inside the start tag, each bringing its own leading space.
		for (XQueryAttribute a : op.getAttributes())
			a.acceptVisitor(this);
		// With no content, the element is self-closing, for example <a b="1"/>, and no end tag is
		// written.
		if (op.getContent().isEmpty()) {
			out.print("/>");
			return;
		}
		out.print(">");
		for (XQueryExpression e : op.getContent()) {
			// Literal text is escaped. Nested constructors and enclosed expressions print
			// themselves.
			if (e instanceof XQueryLiteral) out.print(escape(((XQueryLiteral) e).getLiteral().toString()));
			else e.acceptVisitor(this);
		}
		out.print("</" + op.getName() + ">");
	}

	public void process(XQueryEnclosedExpr op) throws XQueryException {
		enclosed(op.getExpressions());
	}

	public void process(XQueryXmlComment op) throws XQueryException {
		out.print("<!--" + op.getContent() + "-->");
	}

	public void process(XQueryXmlProcessingInstruction op) throws XQueryException {
		// A space is inserted only when the content is non-empty, so an empty instruction prints
		// as <?target?>. getContent must not return null.
		out.print("<?" + op.getTarget() + (op.getContent().length() > 0 ? " " + op.getContent() : "") + "?>");
	}

	public void process(XQueryCompNSConstructor op) throws XQueryException {
		// The prefix is printed bare, and the URI is quoted inside the braces.
		out.print("namespace " + op.getPrefix() + " { " + quote(op.getUri()) + " }");
	}

	public void process(XQueryComputedXmlComment op) throws XQueryException {
		out.print("comment ");
		enclosed(op.getContent());
	}

	public void process(XQueryCompXmlPi op) throws XQueryException {
		out.print("processing-instruction ");
		// The target is used as a static name when set; otherwise the name expression is printed
		// in braces.
		computedName(op.getTarget(), op.getNameExpr());
		enclosed(op.getContent());
	}

	/* ------------------------------------------------------------------------------------------
	 * Paths
	 */

	public void process(XQueryAbbreviatedStep op) throws XQueryException {
		// Prints ".." for every abbreviated step, whatever else the node holds.
		out.print("..");
	}

	public void process(XQueryAtStep op) throws XQueryException {
		out.print("@");
		op.getNodeTest().acceptVisitor(this);
	}

	public void process(XQueryAxisStep op) throws XQueryException {
		// The axis text is printed directly before the node test, with no separator added here.
		out.print(op.getKind().toString());
		op.getNodeTest().acceptVisitor(this);
	}

	public void process(XQueryNameTest op) throws XQueryException {
		out.print(op.getName().toString());
	}

	public void process(XQueryKindTest op) throws XQueryException {
		type(op.getType());
	}

	public void process(XQueryPathExpr op) throws XQueryException {
		// Either side may be null. For example, a path with no left side prints only the operator
		// and then the right side.
		if (op.getLeft() != null) op.getLeft().acceptVisitor(this);
		out.print(op.getOperation().toString());
		if (op.getRight() != null) op.getRight().acceptVisitor(this);
	}

	public void process(XQueryQualifiedStep op) throws XQueryException {
		op.getQualifiedExpression().acceptVisitor(this);
		// Each predicate gets its own brackets, and the expressions inside one predicate are
		// separated by commas.
		for (XQueryPredicate p : op.getStepQualifiers()) {
			out.print("[");
			list(p.getExpressions());
			out.print("]");
		}
	}

	/* ------------------------------------------------------------------------------------------
	 * Types
	 */

	private void occurence(XQuerySequenceType op) {
		// The occurrence indicator is appended directly after the type, and only when one is set.
		if (op.getOccurence() != null) out.print(op.getOccurence().toString());
	}

	public void process(XQueryAtomicType op) throws XQueryException {
		out.print(op.getName().toString());
		occurence(op);
	}

	public void process(XQueryAttributeTest op) throws XQueryException {
		// A schema attribute test prints its schema type. Otherwise the name and type are each
		// optional, for example attribute(a, T), or attribute() when neither is set.
		if (op.getKind() == SequenceTypeEnum.schema_attribute)
			out.print("schema-attribute(" + op.getSchemaType() + ")");
		else out.print("attribute(" + (op.getName() == null ? "" : op.getName().toString())
				+ (op.getSchemaType() == null ? "" : ", " + op.getSchemaType()) + ")");
		occurence(op);
	}

	public void process(XQueryDocumentTest op) throws XQueryException {
		out.print("document-node(");
		// The inner element test is optional, so a bare document test prints as document-node().
		if (op.getElementTest() != null) {
			op.getElementTest().acceptVisitor(this);
		}
		out.print(")");
		occurence(op);
	}

	public void process(XQueryElementTest op) throws XQueryException {
		// Same layout as the attribute test, for example element(e, T), or element() when neither
		// is set.
		if (op.getKind() == SequenceTypeEnum.schema_element)
			out.print("schema-element(" + op.getSchemaType() + ")");
		else out.print("element(" + (op.getName() == null ? "" : op.getName().toString())
				+ (op.getSchemaType() == null ? "" : ", " + op.getSchemaType()) + ")");
		occurence(op);
	}

	public void process(XQueryProcessingInstructionTest op) throws XQueryException {
		// A null target prints as empty parentheses.
		out.print("processing-instruction(" + (op.getTarget() == null ? "" : op.getTarget()) + ")");
		occurence(op);
	}

	public void process(XQuerySequenceType op) throws XQueryException {
		// These kinds get fixed spellings; voidd is written as empty-sequence(). Any other kind
		// prints its enum text followed by "()".
		switch (op.getKind()) {
			case voidd: out.print("empty-sequence()"); break;
			case item: out.print("item()"); break;
			case node: out.print("node()"); break;
			case text: out.print("text()"); break;
			case comment: out.print("comment()"); break;
			default: out.print(op.getKind() + "()"); break;
		}
		occurence(op);
	}
}
