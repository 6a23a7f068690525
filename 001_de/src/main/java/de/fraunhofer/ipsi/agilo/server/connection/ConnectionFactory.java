package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Factory for creating connections. The concrete connection factories are looked up by connection
 * type in <code>res/factories.properties</code>.
 */
public class ConnectionFactory {

	/**
	 * Factory class names keyed by lower-case connection type, loaded once per class loader from
	 * the classpath.
	 */
	private static final ILogger log = LogFactory.getLogger(ConnectionFactory.class);
	private static final String DEFAULT_CONNECTION_TYPE = "http";
	private static Properties factoryClassNames = new Properties();
	/**
	 * Cache of one factory instance per lower-cased type. It is filled lazily and only with
	 * factories that were created successfully.
	 */
	private static Hashtable factories = new Hashtable();

	static {
		// Load factory class names from properties file (classpath)
		InputStream is = null;
		try {
			// The path is relative, so it resolves against this class's package:
			// .../server/connection/res/factories.properties.
			is = ConnectionFactory.class.getResourceAsStream("res/factories.properties");
			factoryClassNames.load(is);
		} catch (IOException e) {
			log.fatal("Failed to load connection factories from classpath", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.error("Failed to close connection factories resource", e);
				}
			}
		}
	}

	// Hidden ctor just in case someone is still thinking of instantiating the factory...
	private ConnectionFactory() {}

	/**
	 * Creates a connection of the given type with the given properties and the giving marshaller class name.
	 *
	 * @param type connection type
	 * @param properties connection properties
	 * @param marshallerClassName class name of the marshaller to create
	 * @return the new connection instance
	 * @throws IllegalArgumentException if the type is <code>null</code> or empty
	 */
	public static IConnection createConnection(String type, Map properties, String marshallerClassName) {
		IMarshaller marshaller = createMarshaller(marshallerClassName);
		return createConnection(type, properties, marshaller);
	}

	/**
	 * Creates a connection of the given type with the given properties and the giving marshaller instance.
	 *
	 * @param type connection type
	 * @param properties connection properties
	 * @param marshaller marshaller instance to use
	 * @return the new connection instance
	 * @throws IllegalArgumentException if the type is <code>null</code> or empty
	 */
	public static IConnection createConnection(String type, Map properties, IMarshaller marshaller) {
		// Checked here because getFactoryInstance calls toLowerCase on the type.
		if (type == null || type.length() == 0) {
			throw new IllegalArgumentException("Connection type must not be null or empty");
		}
		IConnectionFactory factory = getFactoryInstance(type);
		if (factory == null) {
			// Unknown types, and types whose factory class fails to instantiate, both fall back to
			// the "http" entry.
			log.warn("Unknown connection type: " + type + " - Returning default connection (HTTP)");
			factory = getFactoryInstance(DEFAULT_CONNECTION_TYPE);
		}
		IConnection connection = factory.createConnection(properties, marshaller);
		// A "temp" connection (any case) is never put in the client registry and is not logged as
		// a new client. It still needs a factory entry, or it gets the HTTP fallback.
		if (!"temp".equalsIgnoreCase(type)) {
			// Registration comes before startup so that a failed startup can remove the connection
			// again by its ID.
			registerConnection(connection);
		}
		startConnection(connection);
		if (!"temp".equalsIgnoreCase(type)) {
			log.info("+++ New client connection accepted: " + connection);
		}
		return connection;
	}

	/**
	 * Any failure, including a null or unknown class name, yields a DefaultMarshaller instead of
	 * an exception.
	 */
	private static IMarshaller createMarshaller(String className) {
		try {
			return (IMarshaller)Class.forName(className).newInstance();
		} catch (Exception e) {
			log.error(
				"Failed to create marshaller from class name: " + className + " - "
					+ "Returning default implementation",
				e);
			return new DefaultMarshaller();
		}
	}

	private static IConnectionFactory getFactoryInstance(String connType) {
		// Lookup is case-insensitive, so keys in factories.properties must be lower case. "HTTP"
		// and "http" share one cached instance.
		String type = connType.toLowerCase();
		IConnectionFactory factory = (IConnectionFactory)factories.get(type);
		if (factory == null) {
			String className = factoryClassNames.getProperty(type);
			if (className != null) {
				factory = createFactoryInstance(className);
			}
			// Failed creations are not cached, so later calls with that type retry the class
			// lookup.
			if (factory != null) {
				factories.put(type, factory);
			}
		}
		return factory;
	}

	/**
	 * Returns null on any of the listed failures. Other errors thrown by class initialisation are
	 * not caught here.
	 */
	private static IConnectionFactory createFactoryInstance(String className) {
		try {
			log.trace("Creating ConnectionFactory: " + className);
			IConnectionFactory instance = (IConnectionFactory)Class.forName(className).newInstance();
			log.debug("ConnectionFactory created: " + className);
			return instance;
		} catch (InstantiationException e) {
			log.error("Failed to instantiate IConnectionFactory instance: " + className, e);
		} catch (IllegalAccessException e) {
			log.error("Failed to access IConnectionFactory instance: " + className, e);
		} catch (ClassNotFoundException e) {
			log.error("IConnectionFactory implementation not found: " + className, e);
		} catch (ClassCastException e) {
			log.error("Class found but it does not implement IConnectionFactory: " + className, e);
		} catch (NoClassDefFoundError e) {
			log.error("IConnectionFactory implementation not found: " + className, e);
		}
		return null;
	}

	private static void registerConnection(IConnection connection) {
		ModuleRegistry.getClientRegistry().addConnection(connection);
	}

	/**
	 * A failed startup is only logged, and the connection is dropped from the registry. The caller
	 * still receives the connection object.
	 */
	private static void startConnection(IConnection connection) {
		try {
			connection.startup();
		} catch (Exception e) {
			log.error("Failed to start connection", e);
			ModuleRegistry.getClientRegistry().removeConnection(connection.getID(), true);
		}
	}

}
