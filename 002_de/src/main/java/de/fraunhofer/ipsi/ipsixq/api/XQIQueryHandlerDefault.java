/*
 * Takes a single query string through lazy, cached stages: parsing into an XQueryModule, building
 * static and dynamic contexts from the prolog, mapping to a list of core expressions with optional
 * optimization, and evaluating. Each getter computes its stage on first use, reuses the cached
 * field afterwards and pulls in earlier stages as needed. As a result, setParserTracing and
 * setOptimize take effect only if called before the stage that reads them is first built.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreAlphaConversion;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreEvaluate;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreOptimizer;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreSimplifier;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreTypeInference;
import de.fraunhofer.ipsi.ipsixq.parser.ParseException;
import de.fraunhofer.ipsi.ipsixq.parser.PositionInfoToken;
import de.fraunhofer.ipsi.ipsixq.parser.TokenMgrError;
import de.fraunhofer.ipsi.ipsixq.parser.XQueryParser;
import de.fraunhofer.ipsi.util.TimeStatistics;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.errors.StaticError;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryInitDynamicContext;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryInitStaticContext;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryMappingToCore;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryPrettyPrint;
import de.fraunhofer.ipsi.xquery.tree.XQuery;
import de.fraunhofer.ipsi.xquery.tree.XQueryModule;
import de.fraunhofer.ipsi.xquery.tree.XQueryNode;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Implementation of the XQuery-Interface representing the 
 * XQuery Query itself together with its context.
 *
 */
public class XQIQueryHandlerDefault implements XQIQueryHandler
{
    /**
     * The base URI of the document relative of which all other
     * URIs in the query are defined.
     */
    private final String baseUri;

    /**
     * The query string itself
     */
    private final String query;	


    /**
     * Specifies whether the query optimizer is active or not. 
     */
    private boolean optimize;

    /**
     * Indicates whether parser tracing is enabled
     */
    private boolean parserTrace;

    /**
     * Cache for the intermediate results
     */
    private XQueryModule 		xqueryResult;
    private StaticContext       context;
    private EvaluationContext   dynamicContext;
    /**
     * Stays null when the parsed module is not an XQuery instance, because getCoreExpression maps
     * only XQuery modules.
     */
    private List<CoreExpression> coreResult;

    /**
     * Constructor
     * @param baseUri absolute base URI of the query
     * @param query the query string
     */
    XQIQueryHandlerDefault(String baseUri, String query )
    {
        this.query = query;
        try
        {
	        // Malformed text raises URISyntaxException. A well-formed relative reference such as
	        // "docs/a.xml" parses but has no scheme, so isAbsolute rejects it, while "file:/tmp/"
	        // passes; both failures end as IllegalArgumentException.
	        URI uri = new URI(baseUri);
	        if( !uri.isAbsolute() )
	            throw new IllegalArgumentException("Invalid base URI specified: "+baseUri);
	        this.baseUri = uri.toString();
        } catch (URISyntaxException e)
        { throw new IllegalArgumentException("Invalid base URI specified: "+baseUri+
                "\n"+e.getMessage()); }
    }

    /**
     * Returns the parsed XQueryModule tree
     * @return XQueryModule hierarchy
     */
    private XQueryModule getXQueryModule() throws XQueryException
    {
	    // Parses at most once per handler, but a failed parse leaves the cache null, so the next
	    // call parses again.
	    if (xqueryResult == null) 
	    {
	        StringReader reader = new StringReader (query);
	        XQueryParser p = new XQueryParser (reader);
		    // The tracing flag is read only here, at the first parse.
		    if( parserTrace ) p.enable_tracing();
		    else              p.disable_tracing();

	        try {
	            xqueryResult = p.Module();
	        } 
	        catch (ParseException ex) {
	            // Reports the token after the last one the parser consumed, using it as both the
	            // start and the end of the error position.
	            throw new XQueryException(new PositionInfoToken(ex.currentToken.next,ex.currentToken.next),
	                    StaticError.PARSE_ERROR, new String[]{ex.getMessage()});
	        } 
	        catch( TokenMgrError ex )
	        {
	            // The lexer reports a single line and column, so the start and end of the position
	            // are the same point.
	            throw new XQueryException(
	                    new PositionInfoImpl(ex.errorColumn,ex.errorLine,ex.errorColumn,ex.errorLine),
	                    StaticError.PARSE_ERROR, new String[]{ex.getMessage()});
	        }
	    }
	    return xqueryResult;
    }

    /**
     * @return The static context of the query
     */
    public StaticContext getStaticContext() throws XQueryException
    {
    	// Built once; the visitor can fill base_uri from the prolog before the
    	// constructor-supplied URI is considered.
    	if( context == null )
    	{
    		context = new StaticContext();
			// Prolog information
    		getXQueryModule().acceptVisitor(new VisitorXQueryInitStaticContext(context));
    		// A base URI declared in the prolog takes precedence.
    		if( context.base_uri == null )
    		    context.base_uri = baseUri;
    	}
    	return context;
    }

    /**
     * @return The dynamic context resp. the datastore for the query 
     * information.
     */
    public EvaluationContext getDynamicContext() throws XQueryException
    {
    	if( dynamicContext == null )
    	{
    		// Forces the static context to be built first, so static prolog information exists
    		// before dynamic initialization; its return value is not needed here.
    		getStaticContext();
    		dynamicContext = new EvaluationContext();
			// Prolog information
    		getXQueryModule().acceptVisitor(new VisitorXQueryInitDynamicContext(dynamicContext));
    	}
    	return dynamicContext;
    }

    /**
     * @return the created CoreExpression tree
     * @throws XQueryException
     */
    private List<CoreExpression> getCoreExpression() throws XQueryException
    {

    	// Once coreResult is set it is never rebuilt, so changing optimize after the first core
    	// build has no effect.
    	if( coreResult == null && getXQueryModule() instanceof XQuery )
    	{
    		List<XQueryExpression> expressions = ((XQuery)getXQueryModule()).getExpressions();
    		coreResult = new VisitorXQueryMappingToCore(getStaticContext()).process(expressions);
    		// Alpha conversion runs before optimization, and type inference annotates the list in
    		// place with its return value dropped. Simplification then produces the final list,
    		// which can be shorter than expressions.
    		if( optimize )
    		{
	            coreResult = new VisitorCoreAlphaConversion().process(coreResult);
		    	coreResult = new VisitorCoreOptimizer().optimize(coreResult);
		    	new VisitorCoreTypeInference(getStaticContext()).process(coreResult);
		    	coreResult = new VisitorCoreSimplifier(getDynamicContext(),getStaticContext()).process(coreResult);

				// Walks backwards so that removing index i does not shift indices still to be
				// visited. With 3 expressions and 2 core results, index 2 is removed, and indices
				// 1 and 0 get their optimized core trees.
				for(int i=expressions.size()-1; i>=0; --i )
				{
	                // Requires every top-level expression to be an XQueryExpressionAbstract;
	                // anything else throws ClassCastException here.
	                XQueryExpressionAbstract expr = (XQueryExpressionAbstract)expressions.get(i);
		            if( coreResult.size() > i )
		                expr.setCoreExpression(coreResult.get(i));
		            else expressions.remove(i);
				}
    		}

    	}
    	return coreResult;
    }
    
    /**
     * Has an effect only before the first parse.
     */
    public void setParserTracing( boolean trace )
    { parserTrace = trace; }
    
    /**
     * Read only when the core list is first built.
     */
    public void setOptimize( boolean optimize )
    { this.optimize = optimize; }
    
    public void syntaxCheck() throws XQueryException
    { getXQueryModule(); }

    public XQueryNode getXQuery() throws XQueryException
    { 
        return getXQueryModule();
    }
    public String  getCoreQuery() throws XQueryException
    {
        StringWriter writer = new StringWriter();
        // Called only for its side effect: it builds the core trees, and when optimizing attaches
        // them to the parsed expressions, before the module is printed.
        getCoreExpression();
		getXQueryModule().acceptVisitor(new VisitorXQueryPrettyPrint(writer,true));
        return writer.toString();
    }
    public String  getInferredType() throws XQueryException
    { 
		// Runs a fresh type-inference pass over the cached core list on every call and returns the
		// string form of its result.
		return new VisitorCoreTypeInference(getStaticContext()).process(getCoreExpression()).toString(); 
    }
    /**
     * These three getters return declarations gathered into the static context while its prolog
     * was visited.
     */
    public String  getImportedElementDecls() throws XQueryException
    { return getStaticContext().elemDecl.toString(); }

    public String  getImportedAttributeDecls() throws XQueryException
    { return getStaticContext().attrDecl.toString(); }

    public String  getImportedTypeDefns() throws XQueryException
    { return getStaticContext().typeDefn.toString(); }

    public Sequence getQueryResult() throws XQueryException
    {
    	Sequence result = null;
    	new TimeStatistics("Elapsed time");
    	// The result is not cached: each call evaluates the cached core list again against the
    	// cached contexts.
    	result = new VisitorCoreEvaluate(getDynamicContext(),getStaticContext()).process(getCoreExpression());
    	return result;
    }
    
    public void     getQueryResult(ResultHandler hdl) throws XQueryException
    {
    	// The result is evaluated as a whole and then handed over item by item.
    	Sequence result = getQueryResult();
    	// Items are passed on in sequence order. An exception from the handler stops delivery of
    	// the remaining items.
    	for( Item item : result )
    	    hdl.datamodelObject(item);
    }
}
