/*
 * Keeps the reap-time setting in the module's properties and a set of client connection listeners.
 * Subclasses supply the actual registry and call the final notify methods as connections and
 * scoped-key registrations change; each notify method forwards the event to every listener
 * currently added.
 */
package de.fraunhofer.ipsi.agilo.server.sender;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Abstract base implementation of {@link IClientRegistry}. Implementations of
 * this class simply have to do the actual receiving, scheduling and sending of
 * messages. This abstract class provides some additional functionality, such as
 * the reap time setting and notification of client listeners.
 * 
 */
public abstract class AbstractClientRegistry extends AbstractServerModule
		implements IClientRegistry {

	private static final ILogger log = LogFactory.getLogger(AbstractClientRegistry.class);

	/**
	 * Default in seconds passed to getIntProperty for the reapTime property.
	 */
	private static final int DEFAULT_REAP_TIME = 300;
	/**
	 * Raw HashSet: adding the same listener twice keeps one entry, so it is notified once per
	 * event, in no set order.
	 */
	private HashSet listeners = new HashSet();

	public void setReapTime(int seconds) {
		// Stored as a string under reapTime, which getReapTime parses back from the same
		// properties.
		getProperties().setProperty("reapTime", String.valueOf(seconds));
		log.debug("ReapTime set to " + seconds + " seconds");
	}

	public int getReapTime() {
		return SystemProperties.getIntProperty(getProperties(), "reapTime", DEFAULT_REAP_TIME);
	}
		
	public void addClientListener(IClientConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeClientListener(IClientConnectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls each listener in turn on the caller's thread; a listener that throws stops the
	 * remaining ones from being notified.
	 */
	protected final void notifyConnectionAdded(String connectionID) {
		Iterator listenerIt = listeners.iterator();
		while (listenerIt.hasNext()) {
			IClientConnectionListener listener = (IClientConnectionListener) listenerIt.next();
			listener.connectionAdded(connectionID);
		}
	}

	protected final void notifyConnectionRemoved(IConnection connection) {
		Iterator listenerIt = listeners.iterator();
		while (listenerIt.hasNext()) {
			IClientConnectionListener listener = (IClientConnectionListener) listenerIt.next();
			listener.connectionRemoved(connection);
		}
	}

	protected final void notifyClientRegistered(String connectionID, String scope, String key) {
		Iterator listenerIt = listeners.iterator();
		while (listenerIt.hasNext()) {
			IClientConnectionListener listener = (IClientConnectionListener) listenerIt.next();
			listener.clientRegistered(connectionID, scope, key);
		}
	}

	protected final void notifyClientDeregistered(String connectionID, String scope, String key) {
		Iterator listenerIt = listeners.iterator();
		while (listenerIt.hasNext()) {
			IClientConnectionListener listener = (IClientConnectionListener) listenerIt.next();
			listener.clientDeregistered(connectionID, scope, key);
		}
	}

}
