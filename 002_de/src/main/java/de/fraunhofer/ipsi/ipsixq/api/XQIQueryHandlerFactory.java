package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.io.DocumentManager;

/**
 * Generates XQueryHandler for requested XQuery query.
 */
public abstract class XQIQueryHandlerFactory
{
	private static XQIQueryHandlerFactory instance = null;


	/**
	 * Loads the class named by the system property xqueryFactory, or XQIQueryHandlerFactoryDefault
	 * by default, only once. Later calls return that instance and ignore changes to the property.
	 */
	public static XQIQueryHandlerFactory getInstance() throws XQIQueryHandlerFactoryConfigurationError
	{
		Class<?> factoryClass = null;
		if ( instance == null )
		{
			try {
				String className = System.getProperty("xqueryFactory",
						"de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactoryDefault");
				factoryClass = Class.forName(className);
				// The class must extend this one and have a public no-argument constructor. Any
				// failure, including this check, becomes a configuration Error.
				if (!Class.forName("de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory")
						.isAssignableFrom(factoryClass))
					throw new IllegalArgumentException(
							"The XQueryFactory property does not refer to a class that extends the abstract XQIQueryHandlerFactory class!");
				instance = (XQIQueryHandlerFactory) factoryClass
						.newInstance();
			} catch (Exception e) {
				throw new XQIQueryHandlerFactoryConfigurationError(e);
			}
		}
		return instance;
	}

	/**
	 * @param query XQuery string
	 * @return A XQuery instance representing the requested query without a valid 
	 * context uri
	 */
	public abstract XQIQueryHandler getQueryHandler(String query);

	/**
	 * @param query XQuery string
	 * @param uri URI of the document specifies which context document
	 * using for parsing this query
	 * @return XQuery instance representing the requested query with a valid 
	 * context uri
	 */
	public abstract XQIQueryHandler getQueryHandler(String uri, String query);

	public abstract DocumentManager getDocumentManager();

	public abstract DatamodelManager getDatamodelManager();
}
