package de.fraunhofer.ipsi.agilo.info.client;

import de.fraunhofer.ipsi.agilo.client.module.IClientModule;

import java.util.Map;

/**
* 
* A module that allows you to fetch properties of modules at the server.
* 
*/
public interface IInfoModule extends IClientModule {

	/**
	 * Holds the same string as MODULE_NAME in the server-side IInfoModule.
	 */
	public static final String PLUGIN_NAME = "InfoModule";
	
	/**
	 * Retrieves the properties for the requested module
	 * @param moduleName the name of the server module
	 * @return the map of properties
	 * @throws NoSuchServerModuleException if there is no such module
	 */
	Map getProperties(String moduleName) throws NoSuchServerModuleException;
}
