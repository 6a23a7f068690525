package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 * The NIOConnectionFactory defines how a connection must be created.
 */
public class NIOConnectionFactory implements IConnectionFactory {

	/**
	 * Is called by the ConnectionFactory to create a connection.
	 * 
	 * @param properties NIO specific properties needed to create the connection.
	 * @param marshaller Which Marshaller should be used by the created connection
	 * @return Created connection
	 * @see de.fraunhofer.ipsi.agilo.server.connection.ConnectionFactory
	 */
	public IConnection createConnection(Map properties, IMarshaller marshaller) {
		SocketChannel channel = (SocketChannel) properties.get("channel");
		Integer pingSendInterval = (Integer) properties.get("pingSendInterval");
		Integer pingTimeout = (Integer) properties.get("pingTimeout");
		
		if (channel == null || pingSendInterval == null || pingTimeout == null) {
			throw new IllegalArgumentException("SocketChannel and ping values must not be null");
		}
		
		NIOConnectionToClient conn = new NIOConnectionToClient(channel, marshaller); 
		conn.setPingSendInterval(pingSendInterval.intValue());
		conn.setConnectionTimeout(pingTimeout.intValue());
		conn.setRemoteHost(String.valueOf(properties.get("hostName")));
		conn.setRemoteIP(String.valueOf(properties.get("ipAddress")));
		Integer clientPortInt = (Integer) properties.get("clientPort");
		if (clientPortInt != null) {
			conn.setRemotePort(clientPortInt.intValue());
		}
		return conn;
	}
}
