/*
 * Builds an HTTP connection to a client from a property map, reading remote host, IP, timeout and
 * maximum response size under fixed keys.
 */
package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

import java.util.Map;

/**
 * Implementation of <code>IConnectionFactory</code> which creates an instance of
 * {@link HttpConnectionToClient}.
 */
public class HttpConnectionFactory implements IConnectionFactory {

	public IConnection createConnection(Map properties, IMarshaller marshaller) {
		// String.valueOf turns a missing host or IP into the text "null" rather than a null
		// reference.
		String remoteHost = String.valueOf(properties.get("remoteHost"));
		String remoteIP = String.valueOf(properties.get("remoteIP"));
		// Both limits must be present as Integer values, since they are unboxed into the int
		// setters.
		Integer timeout = (Integer)properties.get("timeout");
		Integer maxResponseSize = (Integer)properties.get("maxResponseSize");
		HttpConnectionToClient connection =
			new HttpConnectionToClient(remoteHost, remoteIP, marshaller);
		connection.setTimeout(timeout);
		connection.setMaxResponseSize(maxResponseSize);
		return connection;
	}

}
