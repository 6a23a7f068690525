/*
 * Keeps the client's modules and ties each started module to the server connection: setConnection
 * stores the connection, startModule hands it to the module and subscribes the module to the
 * connection's message handler, and stopModule unsubscribes before stopping. startup() and
 * shutdown() walk all registered names, starting those not yet running and stopping those running
 * in reverse order. A module started while no connection is set is not subscribed, and startup()
 * skips it for as long as it stays running.
 */
package de.fraunhofer.ipsi.agilo.client.module;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.module.BasicModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.ModuleWillBeShutdownException;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.module.StartFailedException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Module registry of a client. A started client module gets the connection and is subscribed to
 * its message handler; a stopped one is unsubscribed again.
 */
public class ClientModuleRegistry extends BasicModuleRegistry implements IClientModuleRegistry {

	private static final ILogger log = LogFactory.getLogger(ClientModuleRegistry.class);

	/**
	 * Null until setConnection; while it is null, started modules receive null and no subscription
	 * is made.
	 */
	private IConnection connection;

	public void setConnection(IConnection connection) {
		this.connection = connection;
	}

	public void registerModule(String moduleName, IClientModule module, boolean startNow) {
		super.registerModule(moduleName, module, startNow);
	}

	public void startModule(String moduleName) throws NoSuchModuleException,
			StartFailedException, ModuleWillBeShutdownException {
		// The connection is handed over before the module starts, so it can already be used in
		// the module's doStartup.
		IFenvenixModule module = lookup(moduleName);
		if (module instanceof AbstractClientModule) {
			((AbstractClientModule) module).setConnection(connection);
		}
		super.startModule(moduleName);
		// Subscribing comes only after super.startModule returns, so a module whose start throws
		// is never subscribed.
		if (connection != null && module instanceof IClientModule) {
			getMessageHandler().subscribe((IClientModule) module);
			log.debug("ClientModule subscribed: " + module + " [" + moduleName + "]");
		}
	}

	public void stopModule(String moduleName) throws NoSuchModuleException {
		IFenvenixModule module = lookup(moduleName);
		// Unsubscribing happens before super.stopModule, the reverse of the order used in
		// startModule.
		if (connection != null && module instanceof IClientModule) {
			getMessageHandler().unsubscribe((IClientModule) module);
			log.debug("ClientModule unsubscribed: " + module + " [" + moduleName + "]");
		}
		super.stopModule(moduleName);
	}

	private IMessageHandler getMessageHandler() {
		// Works only for connections that extend AbstractConnection, since the message handler is
		// reached through that class.
		return ((AbstractConnection) connection).getMessageHandler();
	}

	public synchronized void startup() throws Exception {
		Iterator names = getModuleNames().iterator();
		while (names.hasNext()) {
			String moduleName = (String) names.next();
			try {
				if (!lookup(moduleName).isStarted()) {
					startModule(moduleName);
				}
			} catch (NoSuchModuleException e) {
				// deregistered meanwhile
			} catch (StartFailedException e) {
				// The failure is logged with its cause and the loop goes on, so one failing module
				// does not keep the remaining ones from starting.
				log.error("Failed to start client module " + moduleName, e.getCause());
			}
		}
	}

	/**
	 * Stops the modules in reverse order of registration, but keeps them registered.
	 */
	public synchronized void shutdown() {
		List names = getModuleNames();
		// For example, names registered as StartupFeedback, LicenseModule, recorder are stopped as
		// recorder, LicenseModule, StartupFeedback.
		Collections.reverse(names);
		Iterator it = names.iterator();
		while (it.hasNext()) {
			String moduleName = (String) it.next();
			try {
				if (lookup(moduleName).isStarted()) {
					stopModule(moduleName);
				}
			} catch (NoSuchModuleException e) {
				// deregistered meanwhile
			}
		}
	}
}
