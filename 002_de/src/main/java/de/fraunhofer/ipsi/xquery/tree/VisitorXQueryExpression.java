/*
 * Declares the callbacks a visitor over XQuery expression trees must supply: one process overload
 * per node class, all returning void and all allowed to throw XQueryException. Java picks an
 * overload from the argument's static type at compile time, so a caller holding a node only as a
 * shared supertype cannot call process directly and must reach it through the concrete class.
 * Because nothing is returned, a visitor keeps any result it builds in its own fields. Adding a
 * node class means adding an overload here and an implementation in every implementing class.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryArithmeticOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryComparisonOperator;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryConditionalExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExtensionExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryFLWOR;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryInstanceofExpr;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryLogicalOperator;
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
import de.fraunhofer.ipsi.xquery.tree.xpath.XQueryQualifiedStep;

/**
 * This interface contains methods being called during the tree evaluation
 */
public interface VisitorXQueryExpression {

	/**
	 * Overloads from here to XQueryExtensionExpr take classes from the tree.expression package;
	 * their order carries no meaning, since resolution goes by parameter type alone.
	 */
	public abstract void process(XQueryArithmeticOperator op) throws XQueryException;
	
	public abstract void process(XQueryTypeExpr op) throws XQueryException;
	
	public abstract void process(XQueryComparisonOperator op) throws XQueryException;
	
	public abstract void process(XQueryConditionalExpr op) throws XQueryException;

	public abstract void process(XQueryFLWOR op) throws XQueryException;
	
	public abstract void process(XQueryInstanceofExpr op) throws XQueryException;
	
	public abstract void process(XQueryLogicalOperator op) throws XQueryException;
	
	public abstract void process(XQueryQuantifiedExpr op) throws XQueryException;
	
	public abstract void process(XQuerySequenceOperator op) throws XQueryException;
	
	public abstract void process(XQueryTypeSwitch op) throws XQueryException;
	
	public abstract void process(XQueryUnaryOperator op) throws XQueryException;
	
	public abstract void process(XQueryValidateExpr op) throws XQueryException;
	
	public abstract void process(XQueryExtensionExpr op) throws XQueryException;
	
	/**
	 * Overloads from here to XQueryVariable take classes from the tree.primary package.
	 */
	public abstract void process(XQueryContextItemExpr op) throws XQueryException;
	
	/**
	 * XQueryException is the only checked exception these callbacks allow, so an implementation
	 * that meets another kind, such as FunctionException from a called function, has to wrap it
	 * before rethrowing.
	 */
	public abstract void process(XQueryFunctionCall op) throws XQueryException;
	
	public abstract void process(XQueryLiteral op) throws XQueryException;
	
	public abstract void process(XQueryOrderingExpr op) throws XQueryException;

	public abstract void process(XQueryParenthesizedExpr op) throws XQueryException;
	
	public abstract void process(XQueryVariable op) throws XQueryException;

	/**
	 * Overloads from here to XQueryCompXmlPi take classes from the tree.xml package; direct and
	 * computed constructors have separate overloads, so handling one form does not cover the
	 * other.
	 */
	public abstract void process(XQueryAttribute op) throws XQueryException;
	
	public abstract void process(XQueryCdataSection op) throws XQueryException;
	
	public abstract void process(XQueryComputedAttributeConstructor op) throws XQueryException;
	
	public abstract void process(XQueryComputedDocumentConstructor op) throws XQueryException;
	
	public abstract void process(XQueryComputedElementConstructor op) throws XQueryException;
	
	public abstract void process(XQueryComputedTextConstructor op) throws XQueryException;
	
	public abstract void process(XQueryElementConstructor op) throws XQueryException;
	
	public abstract void process(XQueryEnclosedExpr op) throws XQueryException;
	
	public abstract void process(XQueryXmlComment op) throws XQueryException;
	
	public abstract void process(XQueryXmlProcessingInstruction op) throws XQueryException;
	
	public abstract void process(XQueryCompNSConstructor op) throws XQueryException;
	
	public abstract void process(XQueryComputedXmlComment op) throws XQueryException;
	
	public abstract void process(XQueryCompXmlPi op) throws XQueryException;
	
	/**
	 * The remaining overloads take classes from the tree.xpath package; name tests and kind tests
	 * get their own callbacks apart from the steps and the path expression.
	 */
	public abstract void process(XQueryAbbreviatedStep op) throws XQueryException;
	
	public abstract void process(XQueryAtStep op) throws XQueryException;
	
	public abstract void process(XQueryAxisStep op) throws XQueryException;
	
	public abstract void process(XQueryNameTest op) throws XQueryException;

	public abstract void process(XQueryKindTest op) throws XQueryException;

	public abstract void process(XQueryPathExpr op) throws XQueryException;
	
	public abstract void process(XQueryQualifiedStep op) throws XQueryException;
}
