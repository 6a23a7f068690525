/*
 * Default factory: builds a new XQIQueryHandlerDefault for each query, turning the "." base URI
 * into a file URI for the working directory. It loads the document and datamodel managers lazily
 * by class name from system properties. Each manager is created once per factory instance on first
 * request, checked against the expected interface and cached. Any loading failure surfaces as
 * XQIQueryHandlerFactoryConfigurationError.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.io.DocumentManager;

import java.io.File;

/**
 * Generates XQueryHandler for requested XQuery query.
 */
public class XQIQueryHandlerFactoryDefault extends XQIQueryHandlerFactory
{
	private DatamodelManager dmManager = null;
	private DocumentManager  docManager = null;

    public XQIQueryHandler getQueryHandler(String query)
    { return getQueryHandler(".",query); }

    public XQIQueryHandler getQueryHandler(String baseUri, String query)
    { 
        // Only the exact string "." is resolved. Other relative URIs reach the handler constructor
        // unchanged and are rejected there as not absolute.
        if( baseUri.equals(".") )
            baseUri = new File(baseUri).toURI().toString(); 
        return new XQIQueryHandlerDefault(baseUri,query); 
    }

	public DocumentManager getDocumentManager()
	{
		if(docManager == null )
		{
			Class<?> factoryClass = null;
			try {
				String className = System.getProperty("documentManager",
                    "de.fraunhofer.ipsi.ipsixq.util.DocumentManagerDefault");
	            factoryClass = Class.forName(className);
	            // The interface check runs before instantiation, so a wrong class name is reported
	            // as a configuration error rather than as a ClassCastException.
	            if (!Class.forName("de.fraunhofer.ipsi.xquery.io.DocumentManager")
	             .isAssignableFrom(factoryClass))
	               throw new IllegalArgumentException(
	                  "The DocumentManager property does not refer to a class that " +
                    "implements the DocumentManager interface!");
	            // newInstance needs an accessible no-argument constructor; its failures are also
	            // wrapped below.
	            docManager = (DocumentManager)factoryClass.newInstance();
	        }
            catch (Exception e) {
	            throw new XQIQueryHandlerFactoryConfigurationError(e);
	        }
		}
		return docManager;
	}

	public DatamodelManager getDatamodelManager()
	{
		if( dmManager == null )
		{
			Class<?> factoryClass = null;
	        try {
	            String className = System.getProperty("datamodelManager",
                       "de.fraunhofer.ipsi.ipsixq.datamodel.DatamodelManagerDefault");
	            factoryClass = Class.forName(className);
	            if (!Class.forName("de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager")
	                    .isAssignableFrom(factoryClass))
	                throw new IllegalArgumentException(
	                        "The DatamodelManager property does not refer to a class that " +
	                        "implements the DatamodelManager interface!");
	            dmManager = (DatamodelManager)factoryClass.newInstance();
	        } 
	        catch (Exception e) {
	            throw new XQIQueryHandlerFactoryConfigurationError(e);
	        }
		}
		return dmManager;
	}
}
