package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Map;

/**
 * The TempConnectionFactory defines how a temporary connection must be created.
 */
public class TempConnectionFactory implements IConnectionFactory {

	/**
	 * Is called by the ConnectionFactory to create a connection.
	 * 
	 * @param properties NIO specific properties needed to 
	 * 			create the temporary connection.
	 * @param marshaller Which Marshaller should be used by the created connection
	 * @return Created connection
	 * 
	 * @see de.fraunhofer.ipsi.agilo.server.connection.ConnectionFactory
	 */
	public IConnection createConnection(Map properties, IMarshaller marshaller) {
		SelectionKey sk = (SelectionKey) properties.get("key");
		SocketChannel channel = (SocketChannel) properties.get("channel");
		Integer pingSendInterval = (Integer) properties.get("pingSendInterval");
		Integer pingTimeout = (Integer) properties.get("pingTimeout");
		
		if (sk == null || channel == null || pingSendInterval == null || pingTimeout == null) {
			throw new IllegalArgumentException("SelectionKey, SocketChannel and ping values must not be null");
		}
		
		return new TempConnectionToClient(sk, channel, pingSendInterval.intValue(), pingTimeout.intValue(), marshaller);
	}
}
