package de.fraunhofer.ipsi.agilo.info.server;

import de.fraunhofer.ipsi.agilo.server.module.IMessageModule;

/**
 * An interface for fenvenix modules which provide
 * information about the modules registered with {@link ModuleRegistry}.
 * 
 */
public interface IInfoModule extends IMessageModule {

	/**
	 * Holds the same string as PLUGIN_NAME in the client-side IInfoModule.
	 */
	public static final String MODULE_NAME = "InfoModule";
	
}
