package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;

import java.util.Map;

/**
 * Common interface for all concrete connection factories
 */
public interface IConnectionFactory {

	/**
	 * Implementations need an accessible no-argument constructor, because ConnectionFactory
	 * instantiates them by class name.
	 */
	IConnection createConnection(Map properties, IMarshaller marshaller);

}
