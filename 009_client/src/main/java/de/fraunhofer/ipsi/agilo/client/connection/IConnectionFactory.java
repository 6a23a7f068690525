package de.fraunhofer.ipsi.agilo.client.connection;

import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.client.module.IClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

/**
 * Creates the connection of a client to the server.
 */
public interface IConnectionFactory {

	/**
	 * @param host		server name, or null for the one in the client properties
	 * @param port		server port, or -1 for the one in the client properties
	 * @param props		client properties
	 * @param registry	the client modules, started once the connection is registered
	 * @param marshaller	marshaller of the connection
	 * @return a connection that is not started yet
	 */
	IConnection createConnection(String host, int port, ClientProperties props, IClientModuleRegistry registry, IMarshaller marshaller);
}
