package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

import java.util.Set;

/**
 * Represents a factory for connections or something that has to be started in order to accept
 * connections. Subclasses / Implementations must provide their own methods for doing the actual work.
 */
public interface IConnectionHandler extends IServerModule {

	/**
	 * Interface fields are implicitly public static final, so all implementations share this
	 * constant name.
	 */
	String MODULE_NAME = "ConnectionHandler";

	/**
	 * @return the acceptors read from configuration file
	 */
	Set getAcceptors();

}
