package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCaseClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreExtensionExpr;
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
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.util.IndentPrinter;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;

import java.io.Writer;
import java.util.List;

/**
 * A visitor that rewrites a CoreTree into a source dump. <br>
 * <p/>
 * The methods are built to walk through a tree and print out all
 * XQUERY-expressions. Thus it is not possible to use this to print a
 * tree that skips some parts.<br>
 * <p/>
 */
public class VisitorCorePrettyPrint
        implements VisitorCore {

    /**
     * The writer that manages the indent-stuff.
     */
    private IndentPrinter out;

    /**
     * Constructor.
     *
     * @param output The target where to write the pretty-printed CoreTree;
     *            if null, a default IndentPrinter is used.
     */
    public VisitorCorePrettyPrint(Writer output) {
        // If no writer is given, the printer falls back to IndentPrinter's no-argument
        // constructor, so output goes wherever that default sends it.
        if (output == null) {
            out = new IndentPrinter();            
        }
        else {
            out = new IndentPrinter(output);   
        }
        // Output is indented in steps of three, and the whole dump starts one level in after a
        // leading empty line. Every visit method after this point only raises and lowers the level
        // relative to this start.
        out.setIndent(3);
        out.indentIncrease();
        out.emptyLine();
    }


    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreCastExpr op)
            throws XQueryException {
        out.print("cast as ");
        out.print(op.getCastType().toString());
        out.print("(");
        op.getExpression().acceptVisitor(this);
        out.print(")");
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreCastableExpr op)
            throws XQueryException {
        op.getExpression().acceptVisitor(this);
        out.print(" castable as ");
        out.print(op.getCastType().toString());
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreConditionalExpr op)
            throws XQueryException {
        out.print("if (");
        process(op.getEvalExpression());
        out.print(")");
        out.newLine();
        out.print("then");
        out.newLine();
        // The then-branch and the else-branch are each printed one level deeper than the keyword
        // above them. The increase and decrease around each branch must balance.
        out.indentIncrease();
        op.getIfExpression().acceptVisitor(this);
        out.newLine();
        out.indentDecrease();
        out.print("else");
        out.newLine();
        out.indentIncrease();
        op.getElseExpression().acceptVisitor(this);
        out.indentDecrease();
        out.newLine();
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreForClause op)
            throws XQueryException {
        out.print("for ");
        // The optional type is written directly ahead of the variable.
        if (op.getType() != null) {
            out.print(op.getType().toString());
        }
        op.getVariable().acceptVisitor(this);
        // The "at" part is printed only when a position variable is present.
        if (op.getPositionVar() != null) {
            out.print(" at ");
            op.getPositionVar().acceptVisitor(this);
        }
        out.print(" in ");
        op.getExpression().acceptVisitor(this);
        out.newLine();
        out.print("return");
        out.newLine();
        // The return expression is indented one level deeper than the for line and then restored.
        // The trailing newline ends the clause, so whatever the parent prints next starts on a
        // fresh line.
        out.indentIncrease();
        op.getReturnExpression().acceptVisitor(this);
        out.indentDecrease();
        out.newLine();
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreLetClause op)
            throws XQueryException {
        out.print("let ");
        if (op.getType() != null) {
            out.print(op.getType().toString());
        }
        op.getVariable().acceptVisitor(this);
        out.print(" := ");
        // A let without a bound expression still prints, showing a placeholder text, instead of
        // failing in the middle of the dump.
        if (op.getExpression() == null) {
            out.print("MISSING EXPRESSION");
        }
        else {
            op.getExpression().acceptVisitor(this);
        }
        out.newLine();
        out.print("return");
        out.newLine();
        out.indentIncrease();
        op.getReturnExpression().acceptVisitor(this);
        out.indentDecrease();
        out.newLine();
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreLogicalOperator op)
            throws XQueryException {
        op.getLeft().acceptVisitor(this);
        out.print(" ");
        out.print(op.getOperation());
        out.print(" ");
        op.getRight().acceptVisitor(this);
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreQuantifiedExpr op)
            throws XQueryException {
        out.print(op.getKind());
        out.print(" ");
        op.getVar().acceptVisitor(this);
        out.print(" in ");
        op.getInExpr().acceptVisitor(this);
        out.print(" satisfies ");
        op.getSatisfiesExpr().acceptVisitor(this);
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreTypeSwitch op)
            throws XQueryException {
        out.print("typeswitch (");
        process(op.getSwitchExpression());
        out.print(")");
        // This opens one indent level for the whole block of case clauses and the default clause.
        // It is closed by the second indentDecrease before the final newline, so each increase
        // here must stay paired with its decrease.
        out.indentIncrease();
        for (CoreCaseClause clause : op.getCaseClauses()) {
            out.newLine();
            out.print("case ");
            out.print(clause.getCaseType().toString());
            out.print(" ");
            clause.getVariable().acceptVisitor(this);
            out.print(" return");
            out.newLine();
            out.indentIncrease();
            clause.getExpression().acceptVisitor(this);
            out.indentDecrease();
            out.newLine();
        }
        // The default clause is always printed after the case clauses, including when the case
        // list is empty.
        out.newLine();
        out.print("default ");
        op.getVariable().acceptVisitor(this);
        out.print(" return");
        out.newLine();
        out.indentIncrease();
        op.getDefaultExpression().acceptVisitor(this);
        out.indentDecrease();
        // There are two decreases because one closes the default expression's level and one closes
        // the level opened after the switch header. Removing either leaves all later output
        // shifted right, since the same printer is shared by the whole walk.
        out.indentDecrease();
        out.newLine();
    }

    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param expression The visited CoreExpression-object.
     * @throws de.fraunhofer.ipsi.xquery.api.XQueryException If the visitor 
     *            pattern encounters an error.
     */
    public void process(CoreValidateExpr expression)
            throws XQueryException {
        out.print("validate ");
        out.print(expression.getValidationMode());
        out.print("{ ");
        process(expression.getExpression());
        out.print(" }");
    }
    
    /**
     * Pretty prints the coretree: Implementation of visitor-pattern.
     *
     * @param op The visited CoreExpression-object.
     * @throws de.fraunhofer.ipsi.xquery.api.XQueryException If the visitor 
     *            pattern encounters an error.
     */
    public void process(CoreExtensionExpr op)
            throws XQueryException {
        for (CorePragma pragma : op.getPragmas()) {
            out.print("(# ");
            out.print(pragma.getName().toString());
            out.print(" ");
            out.print(pragma.getContent());
            out.print(" #)");
        }
        out.newLine();
        out.print("{ ");
        process(op.getExpression());
        out.print(" }");
        out.newLine();
    }

    /**
     * Prints a CoreFunctionCall
     *
     * @param op The CoreFunctionCall to be visited
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreFunctionCall op)
            throws XQueryException {
        // Only the name of the first entry returned by getFunction() is printed, and that entry
        // must be a FunctionDeclaration or the cast fails. The arguments follow as a
        // comma-separated list, so f(a, b) comes out as the name, "(", "a, b" and ")".
        out.print(op.getFunction().get(0).getName() + "(");
        process(op.getExpressions());
        out.print(")");
    }

    /**
     * If the literal is a string it is printed in double quotes, if not the
     * value is printed as it is.
     *
     * @param op The CoreLiteral to be visited
     */
    public void process(CoreLiteral op) {
        // Only an AtomicValue whose type name equals that of xs:string is wrapped in double
        // quotes. Every other literal, atomic or not, is printed bare, so the string 5 appears as
        // "5" while the integer 5 appears as 5.
        if (op.getLiteral() instanceof AtomicValue
                && ((AtomicValue) op.getLiteral()).typeName().equals(
                        AtomicType.getInstance(XS_String.class).getName())
                ) {
            out.print("\"");
            out.print(op.getLiteral());
            out.print("\"");
        }
        else {
            out.print(op.getLiteral());
        }
    }

    /**
     * Visits a CoreParenthesizedExpr.
     *
     * @param op The CoreParenthesizedExpr to be visited.
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreParenthesizedExpr op)
            throws XQueryException {
        out.print("(");
        process(op.getExpressions());
        out.print(")");
    }

    /**
     * Prints the variable;
     *
     * @param op The CoreVariable to be visited
     */
    public void process(CoreVariable op) {
        out.print("$" + op.getName());
    }

    /**
     * Prints 'attribute', followed by the name or nameexpression, followed by
     * the content in braces.
     *
     * @param op the ComputedAttributeConstructor to be visited
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreComputedAttributeConstructor op)
            throws XQueryException {
        out.print("attribute ");
        // A computed name is printed as an expression inside braces; otherwise the static name is
        // printed as is. The content then goes in braces on its own line.
        if (op.hasNameExpr()) {
            out.print("{");
            op.getNameExpr().acceptVisitor(this);
            out.print("}");
        }
        else {
            out.print(op.getName().toString());
        }
        out.newLine();
        out.print("{");
        if (op.getContent() != null) {
            op.getContent().acceptVisitor(this);
        }
        out.print("}");
        out.newLine();
    }

    /**
     * Prints 'element', followed by the name or nameexpression, followed by the
     * content in braces.
     *
     * @param op the ComputedElemConstructor to be visited
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(CoreComputedElementConstructor op)
            throws XQueryException {
        out.print("element ");
        // The name is handled the same way as for attributes, either a computed name in braces or
        // the static name.
        if (op.hasNameExpr()) {
            out.print("{");
            op.getNameExpr().acceptVisitor(this);
            out.print("}");
        }
        else {
            out.print(op.getName().toString());
        }
        out.newLine();
        out.print("{");
        if (op.getContent() != null) {
            op.getContent().acceptVisitor(this);
        }
        out.print("}");
        out.newLine();
    }

    /**
     * Prints 'document', followed by the content in braces.
     * {@inheritDoc}
     */
    public void process(CoreComputedDocumentConstructor expression)
            throws XQueryException {
        out.print("document {");
        process(expression.getContent());
        out.print(" }");
    }

    /**
     * Prints 'text', followed by the content in braces.
     * {@inheritDoc}
     */
    public void process(CoreComputedTextConstructor expression)
            throws XQueryException {
        out.print("text {");
        process(expression.getContent());
        out.print(" }");
    }

    /**
     * Prints 'comment', followed by the content in braces.
     * {@inheritDoc}
     */
    public void process(CoreComputedXmlComment node)
            throws XQueryException {
        out.print("comment {");
        process(node.getContent());
        out.print(" }");
    }

    public void process(CoreCompNSConstructor node) throws XQueryException {
        out.print("namespace ");
        // The prefix is optional. The value is printed directly rather than visited as an
        // expression.
        if (node.getNCName() != null) {
            out.print(node.getNCName());
            out.print(" ");
        }
        out.print("{ ");
        out.print(node.getValue());
        out.print(" }");
    }

    public void process(CoreCompXmlPi node) throws XQueryException {
        out.print("processing-instruction ");
        // The target is either the fixed NCName or a computed name list in braces. The content is
        // always printed inside braces.
        if (node.getNCName() != null) {
            out.print(node.getNCName());
            out.print(" ");
        }
        else {
            out.print("{ ");
            process(node.getName());
            out.print(" } ");
        }
        out.print("{ ");
        process(node.getContent());
        out.print(" }");
    }

    /**
     * Prints the AxisStep.
     * {@inheritDoc}
     */
    public void process(CoreAxisStep op)
            throws XQueryException {
        // The axis kind is followed directly by the node test, with no separator printed here.
        out.print(op.getKind());
        op.getNodeTest().acceptVisitor(this);
    }

    /**
     * Prints the KindTest.
     * {@inheritDoc}
     */
    public void process(CoreKindTest op) {
        out.print(op.getType());
    }

    /**
     * Prints the FullName. {@inheritDoc}
     */
    public void process(CoreNameTest op) {
        out.print(op.getName());
    }

    /**
     * Prints a list of expressions separated by comma and a single space.
     *
     * @param list the list to be printed
     * @throws XQueryException If the visitor pattern encounters an error.
     */
    public void process(List<? extends CoreExpression> list)
            throws XQueryException {
        // An empty list prints nothing at all. Otherwise the first element is printed without a
        // separator and each later one is preceded by ", ", so [a, b, c] prints as "a, b, c". The
        // loop starting at 1 relies on this guard having already handled index 0.
        if (!list.isEmpty()) {
            list.get(0).acceptVisitor(this);
        }
        for (int i = 1; i < list.size(); i++) {
            out.print(", ");
            list.get(i).acceptVisitor(this);
        }

    }


}
