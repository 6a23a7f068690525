package de.fraunhofer.ipsi.agilo.client.module;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;

/**
 * Holds the modules of a client. The connection starts the registry once it is registered at the
 * server and shuts it down (and starts it again) when it reaches a new server-side connection.
 */
public interface IClientModuleRegistry {

	/**
	 * Starts every registered module that is not running yet.
	 */
	void startup() throws Exception;

	/**
	 * Stops all modules. They stay registered, so a later startup() starts them again.
	 */
	void shutdown();

	void registerModule(String moduleName, IClientModule module, boolean startNow);

	void deregisterModule(String moduleName) throws NoSuchModuleException;

	IFenvenixModule lookup(String moduleName) throws NoSuchModuleException;

	/**
	 * Sets the connection that started modules get and whose message handler they subscribe to.
	 */
	void setConnection(IConnection connection);
}
