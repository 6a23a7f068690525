package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.api.ResultHandler;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 *
 * Basic interface for core tree expressions.
 *
 */
public interface CoreExpression extends Cloneable {

	public XQueryExpression getXQueryExpression();

	/**
	 * Stays null until a visitor has set it; inferType fills it on first need.
	 */
	public Type getResultType();

	/**
	 *
	 * This method provides an "template method" behaviour.
	 *
	 */
	public Type inferType(VisitorCore visitor) throws XQueryException;

	public void setDatatype(Type datatype);

	/**
	 * Holds a value only while a visit runs, because evaluate clears it before returning.
	 */
	public Sequence getEvalResult();

	/**
	 *
	 * This method provides an "template method" behaviour.
	 *
	 */
	public Sequence evaluate(VisitorCore visitor) throws XQueryException;

	public void getEvalEvent(ResultHandler handler) throws XQueryException;

	/**
	 * Null until a transforming visitor has stored a result through setTransformed.
	 */
	public CoreExpression getTransformed();

	public void setTransformed(CoreExpression node);

	/**
	 *
	 * This method provides an "template method" behaviour.
	 *
	 */
	public CoreExpression transform(VisitorCore visitor) throws XQueryException;

	public void acceptVisitor(VisitorCore visitor) throws XQueryException;

	public Object clone();
}
