/*
 * Factory variant that returns a single DocumentManagerPDom, created in its constructor, instead
 * of loading a document manager from a system property. Handler creation and the datamodel manager
 * are inherited.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.ipsixq.util.DocumentManagerPDom;
import de.fraunhofer.ipsi.ipsixq.util.PDomFunctions;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.io.DocumentManager;

/**
 * Generates XQueryHandler for requested XQuery query.
 */
public class XQIQueryHandlerFactoryPDOM extends XQIQueryHandlerFactoryDefault
{
	private final DocumentManager manager;
	
	public XQIQueryHandlerFactoryPDOM()
	{
		manager = new DocumentManagerPDom();
	}
	
    public XQIQueryHandler getQueryHandler(String query)
    { return super.getQueryHandler(query); }

    public XQIQueryHandler getQueryHandler(String uri, String query)
    { 
    	// Also reached from the one-argument overload, because the inherited version calls
    	// getQueryHandler(".", query), which dispatches here.
    	new PDomFunctions();
        return super.getQueryHandler(uri,query); 
    }
    
    public DocumentManager getDocumentManager()
    { return manager; }
    
	public DatamodelManager getDatamodelManager()
	{ return super.getDatamodelManager(); }
}
