/*
 * Runs one query per call and packages its diagnostic views into a DOM document wrapped in an
 * XQIQueryResult. executeQuery gets a query handler from the configured factory and applies the
 * debug and optimize flags from the connection's Properties. It then appends, under a single root
 * element, one child element holding a CDATA section for each enabled option. Each option is read
 * as a string compared case-insensitively with "true", so any other value counts as false.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.Connection;
import de.fraunhofer.ipsi.xquery.api.QueryResult;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Connection implementation for the XML Query Interpreter
 */
public class XQIConnection implements Connection {

	/**
	 * helper constants for result tree structure
	 */
	private static final String XQUERY = "XQuery_1.3.3_Interpreter";
	private String uri;
	/**
	 * Read on every executeQuery call through getProperty without a null check, so it must be
	 * non-null.
	 */
	private Properties props;
	
	/**
	 * Creates a new connection object. 
	 * @param uri the base URI used for the queries of this connection
	 * @param props options controlling which results are produced
	 */
	public XQIConnection(String uri, Properties props)
	{
		this.uri = uri;
		this.props = props;
	}

	/**
	 * Executes the query
	 * @see Connection#executeQuery(String)
	 */
	public QueryResult executeQuery(String query) throws XQueryException 
	{
		Document doc = null;
		try 
		{
		    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(XQUERY);
			doc.appendChild(root);
			XQIQueryHandler handler = 
				XQIQueryHandlerFactory.getInstance().getQueryHandler(uri, query);
			// Both flags must be set before any getter below, because the handler parses and
			// builds its core tree lazily on first access and then caches the result.
			handler.setParserTracing(props.getProperty("debug","false").equalsIgnoreCase("true"));
			handler.setOptimize(props.getProperty("optimize","false").equalsIgnoreCase("true"));
			if( props.getProperty("XQueryPrettyPrint","false").equalsIgnoreCase("true") )
			{
				Element elem = doc.createElement("XQueryPrettyPrint");
				elem.appendChild(doc.createCDATASection("\n" + handler.getXQuery() + "\n"));
				root.appendChild(elem);
			}
			// Core pretty printing defaults to on; the element name records whether the printed
			// core tree came from the optimizer.
			if( props.getProperty("CorePrettyPrint","true").equalsIgnoreCase("true") )
			{
				if( props.getProperty("optimize","false").equalsIgnoreCase("true") ){
					Element elem = doc.createElement("Optimized_CorePrettyPrint");
					elem.appendChild(doc.createCDATASection("\n" + handler.getCoreQuery() + "\n"));
					root.appendChild(elem);
				}
				else {
					Element elem = doc.createElement("CorePrettyPrint");
					elem.appendChild(doc.createCDATASection("\n" + handler.getCoreQuery() + "\n"));
					root.appendChild(elem);
				}

			}
			// Type inference output defaults to on, unlike the source pretty print and the
			// imported types, which must be requested.
			if( props.getProperty("infer","true").equalsIgnoreCase("true") )
			{
				Element elem = doc.createElement("InferedType");
				elem.appendChild(doc.createCDATASection("\n" + handler.getInferredType() + "\n"));
				root.appendChild(elem);
			}
			if( props.getProperty("importedTypes","false").equalsIgnoreCase("true") ){
				Element elem = doc.createElement("Imported_Types");
				root.appendChild(elem);

				Element elemDecls = doc.createElement("Element_Declarations");
				elem.appendChild(elemDecls);
				
				Element attrDecls = doc.createElement("Attribute_Declarations");
				elem.appendChild(attrDecls);

				Element typeDefns = doc.createElement("Type_Definitions");
				elem.appendChild(typeDefns);

				elemDecls.appendChild(doc.createCDATASection("\n" + handler.getImportedElementDecls() + "\n"));
				attrDecls.appendChild(doc.createCDATASection("\n" + handler.getImportedAttributeDecls() + "\n"));
				typeDefns.appendChild(doc.createCDATASection("\n" + handler.getImportedTypeDefns() + "\n"));
			}
			
			// The timing covers handler.getQueryResult plus turning the sequence into a string,
			// because both happen between the two Date readings; e.g. readings 1000 and 1042 give
			// time="42 ms".
			if( props.getProperty("eval","true").equalsIgnoreCase("true") )
			{
				Element elem = doc.createElement("EvalResult");
				Date start = new Date();
				elem.appendChild(doc.createCDATASection("\n" + handler.getQueryResult() + "\n"));
				Date end = new Date();
				elem.setAttribute("time",String.valueOf(end.getTime()-start.getTime()) +" ms");
				root.appendChild(elem);
			}
		}
		catch (XQueryException e) {
			// XQueryExceptions are printed and rethrown unchanged, so their position information
			// reaches the caller.
			e.printStackTrace();
			throw e;
		}
		catch (Throwable e)
		{
			// Any other Throwable, including Errors such as a factory configuration error, becomes
			// an XQueryException with a default PositionInfoImpl and the original class name in
			// its message.
			e.printStackTrace();
			throw new XQueryException(new PositionInfoImpl(), 
				"Internal error (" + e.getClass().getName() + "): " + e.getMessage());
		}
				
		// Reached only when nothing was thrown, so the wrapped document holds every enabled
		// section.
		return new XQIQueryResult(doc);
	}
}
