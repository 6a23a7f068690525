package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.tree.XQueryNode;

/**
 * Interface representing the 
 * XQuery Query itself together with its context.
 *
 */
public interface XQIQueryHandler
{
    /**
     * Setters take effect only if called before the first getter. The default implementation
     * parses and compiles once and caches the results.
     */
    public StaticContext    getStaticContext() throws XQueryException;
    public EvaluationContext getDynamicContext() throws XQueryException;

    /**
     * Activates the JavaCC tracing function
     */
    public void setParserTracing(boolean trace);

    /**
     * Activates the optimizer
     */
    public void setOptimize(boolean trace);

    /**
     * Parses the query, checking only its syntax.
     * @throws XQueryException
     */
    public void syntaxCheck() throws XQueryException;

    /**
     * Returns the XQuery expression in the original syntax.
     * @return node tree of the XQuery query
     * @throws XQueryException Errors in the query
     */
    public XQueryNode getXQuery() throws XQueryException;

    /**
     * Prints out the XQuery query in the internally used core syntax.
     * @return String containing the XQuery query
     * @throws XQueryException Errors in the query
     */
    public String  getCoreQuery() throws XQueryException;

    /**
     * Static type of the whole query, rendered as text.
     */
    public String  getInferredType() throws XQueryException;

    /**
     * Element declarations in the static context, as text. The next two methods return attribute
     * declarations and type definitions in the same way.
     */
    public String  getImportedElementDecls() throws XQueryException;

    public String  getImportedAttributeDecls() throws XQueryException;

    public String  getImportedTypeDefns() throws XQueryException;

    /**
     * Evaluates the query and returns result
     * @return Sequence result of the query
     * @throws XQueryException Errors in the query
     */
    public Sequence getQueryResult() throws XQueryException;

    /**
     * Evaluates the query and returns result using a ResultHandler object
     * to give incremental result. 
     * @param hdl ResultHandler callback.
     * @throws XQueryException Errors in the query
     */
    public void     getQueryResult(ResultHandler hdl) throws XQueryException;
}
