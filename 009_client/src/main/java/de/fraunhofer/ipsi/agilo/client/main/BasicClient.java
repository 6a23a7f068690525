package de.fraunhofer.ipsi.agilo.client.main;

import de.fraunhofer.ipsi.agilo.client.connection.IConnectionFactory;
import de.fraunhofer.ipsi.agilo.client.connection.NIOConnectionFactory;
import de.fraunhofer.ipsi.agilo.client.discover.IServerDiscovery;
import de.fraunhofer.ipsi.agilo.client.discover.ServerDiscovery;
import de.fraunhofer.ipsi.agilo.client.license.LicenseModule;
import de.fraunhofer.ipsi.agilo.client.module.ClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.client.module.IClientModule;
import de.fraunhofer.ipsi.agilo.client.module.IClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.client.startup.LogStartupPlugin;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.AbstractLifeCycle;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.util.ResourceBundle;

/**
 * Base class of all clients. A subclass registers its modules in registerPlugins() and calls
 * startClient(); the constructor starts nothing.
 */
public class BasicClient extends AbstractLifeCycle {

	protected static ILogger log;

	/** Time in ms a logoff waits for the server's acknowledgement */
	private static final int LOGOFF_TIMEOUT = 5000;

	protected ClientProperties props = new ClientProperties();

	private IClientModuleRegistry registry = new ClientModuleRegistry();

	private IConnection connection;

	/**
	 * Expands the system properties, creates the logger and starts the client.
	 */
	protected void startClient() {
		SystemProperties.expandProperties(System.getProperties());
		log = LogFactory.getLogger(BasicClient.class);
		try {
			Main.startLifeCycle(this);
		} catch (Exception e) {
			log.fatal("### An uncaught exception occurred during client startup", e);
		}
	}

	protected void doStartup() throws Exception {
		beginStartup();

		// the license module is registered in every client
		registerPlugin("LicenseModule", createLicenseModule());

		if (props.getServerName() == null) {
			setStartupMessage(5, loadString("splash.discover"));
			createServerDiscovery().discoverServers((IStartupFeedback) registry.lookup("StartupFeedback"));
			if (props.getServerName() == null) {
				serverNotSet();
			}
		}

		registerPlugins();

		setStartupMessage(10, loadString("splash.connect"));
		connection = createConnection(props.getServerName(), props.getServerPort());
		// the modules are started by the connection once it is registered at the server
		registry.setConnection(connection);
		connection.startup();

		finishStartup();
	}

	/**
	 * Logs off from the server. The connection shuts the modules down.
	 */
	protected void doShutdown() {
		if (connection != null) {
			connection.logoff(LOGOFF_TIMEOUT);
		} else {
			registry.shutdown();
		}
	}

	/**
	 * Registers and starts the startup feedback.
	 */
	protected void beginStartup() {
		registry.registerModule("StartupFeedback", createStartupFeedback(), true);
		setStartupMessage(0, loadString("splash.start"));
	}

	protected void finishStartup() {
		setStartupMessage(10, loadString("splash.finishStartup"));
		log.info("Client startup finished");
	}

	protected IClientModule createStartupFeedback() {
		return new LogStartupPlugin();
	}

	protected LicenseModule createLicenseModule() {
		return new LicenseModule();
	}

	protected IServerDiscovery createServerDiscovery() {
		return new ServerDiscovery();
	}

	protected IConnection createConnection(String host, int port) {
		IConnectionFactory factory = new NIOConnectionFactory();
		return factory.createConnection(host, port, props, registry, new DefaultMarshaller());
	}

	/**
	 * Hook for subclasses to register their modules with registerPlugin().
	 */
	protected void registerPlugins() {
		//override this
	}

	/**
	 * Registers a module that is started together with the other modules once the connection is
	 * registered at the server.
	 */
	protected void registerPlugin(String name, IClientModule module) {
		registry.registerModule(name, module, false);
	}

	protected final void setStartupMessage(int progress, String message) {
		try {
			IStartupFeedback feedback = (IStartupFeedback) registry.lookup("StartupFeedback");
			feedback.setProgressAndMessage(progress, message);
		} catch (NoSuchModuleException e) {
			// Ignore it because the StartupFeedback module is an optional one
		}
	}

	/**
	 * Stops and removes the startup feedback, e.g. to close a splash window.
	 */
	protected final void deregisterStartupPlugin() {
		try {
			registry.deregisterModule("StartupFeedback");
		} catch (NoSuchModuleException e) {
			log.debug("No StartupFeedback registered - Ignoring");
		}
	}

	protected String loadString(String key) {
		return ResourceBundle.getBundle(BasicClient.class.getPackage().getName() + ".res.gui")
				.getString(key);
	}

	/**
	 * Called when no server is set and none was discovered. The client cannot run without one,
	 * so the process exits with status 1.
	 */
	protected void serverNotSet() {
		log.fatal("No server set (" + ClientProperties.SERVER_NAME + ") - Exiting...");
		System.exit(1);
	}

	public IConnection getConnection() {
		return connection;
	}
}
