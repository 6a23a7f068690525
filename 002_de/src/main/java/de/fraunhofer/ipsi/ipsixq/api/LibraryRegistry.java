package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.XQueryLibraryModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from library URI to parsed library module. Once registered, an entry is never
 * replaced or removed.
 */
public class LibraryRegistry {

	// Implementation of singleton-pattern
	private static LibraryRegistry registry;

	// Data-structure for libraries: 
	// Key: URI
	// Value: XQueryLibrary
	private final Map<String,XQueryLibraryModule> libraries;

	/**
	 * @return the singleton Instance of the registry
	 */
	public static LibraryRegistry getRegistry()
	{
		// Created on the first call; every later call returns the same instance.
		if( registry == null ){
			// no instance created so far, create new LibraryRegistry
			registry = new LibraryRegistry();
		}
		return registry;
	}

	private LibraryRegistry()
	{ libraries = new HashMap<String,XQueryLibraryModule>();  }

	/**
	 * Registers new Library in LibraryRegistry
	 * @param uri URI 
	 * @param library XQueryLibrary
	 * @throws XQueryException
	 */
	public void registerLibrary(String uri, XQueryLibraryModule library) throws XQueryException
	{
		// A second registration under the same URI fails and keeps the first module. The error
		// reports the position of the rejected module.
		if( libraries.containsKey(uri) )
			throw new XQueryException( library.getPosition(), 
					"Library \""+ uri + "\" already registered!");
		libraries.put(uri, library);
	}

	/**
	 * @param uri URI
	 * @return true, if there is a library with the specified uri.
	 */
	public boolean containsLibrary(String uri)
	{
		if( libraries.containsKey(uri))
			return true;
		return false;
	}

	/**
	 * @param uri URI
	 * @return the library registered for the specified URI, or null
	 */
	public XQueryLibraryModule lookupLibrary(String uri)
	{ return libraries.get(uri); }

}
