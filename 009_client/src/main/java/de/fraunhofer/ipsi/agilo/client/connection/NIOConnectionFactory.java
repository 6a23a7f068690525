/*
 * Builds the client's non-blocking server connection: createConnection fills a missing host or
 * port from ClientProperties, then createNIOConnection constructs the connection and copies its
 * timing settings from the same properties, without starting it.
 */
package de.fraunhofer.ipsi.agilo.client.connection;

import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.client.module.IClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

public class NIOConnectionFactory implements IConnectionFactory {

	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.client.connection.IConnectionFactory#createConnection(java.lang.String, int, de.fraunhofer.ipsi.agilo.client.main.ClientProperties, de.fraunhofer.ipsi.agilo.client.module.IClientModuleRegistry, de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller)
	 */
	public IConnection createConnection(String host, int port, ClientProperties props, IClientModuleRegistry registry, IMarshaller marshaller) {
		final String server = (host == null) ? props.getServerName() : host;
		// Port -1 means unset, so createConnection(null, -1, ...) uses both the configured server
		// name and the configured port.
		final int serverPort = (port == -1) ? props.getServerPort() : port;
		
		return createNIOConnection(server, serverPort, props, registry, marshaller);
	}
	
	private IConnection createNIOConnection(String host, int port, ClientProperties props, IClientModuleRegistry registry, IMarshaller marshaller) {
		// Sizes below one make the NIOConnectionToServer constructor throw
		// IllegalArgumentException.
		final int in = props.getConnectionInBufferSize();
		final int out = props.getConnectionOutBufferSize();

		NIOConnectionToServer conn = new NIOConnectionToServer(host, port, registry, in, out, marshaller);
		conn.setConnectionTimeout(props.getConnectionPingTimeout());
		// A GC interval of zero or less turns off the periodic garbage collection after writes.
		conn.setGCInterval(props.getConnectionGCInterval());
		conn.setIOSleepTime(props.getConnectionIOSleepTime());
		conn.setPingSendInterval(props.getConnectionSendInterval());
		conn.setReconnectWait(props.getConnectionReconnectWait());

		return conn;		
	}
}
