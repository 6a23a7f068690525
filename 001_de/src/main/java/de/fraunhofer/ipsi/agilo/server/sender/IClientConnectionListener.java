package de.fraunhofer.ipsi.agilo.server.sender;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;

import java.util.EventListener;

/**
 * Listener interface used to observe changes in the
 * connectedness of clients with the server. An IClientRegistry
 * is the logical entity that can notify other entities
 * of all clients that are added to or removed from the server.
 * 
 */
public interface IClientConnectionListener extends EventListener {

	/**
	 * <p>Sent whenever a new connection has been registered to the IClientRegistry.
	 * @param connectionID the ID of the registered connection.
	 */
	public void connectionAdded(String connectionID);
	
	/**
	 * <p>Sent whenever a connection has been removed from the IClientRegistry.
	 * @param conn the connection that was removed.
	 */
	public void connectionRemoved(IConnection conn);
	
	/**
	 * <p>Sent whenever a new client (a participating application)
	 * has established a relationship to the registry with a unique
	 * reference, a ScopedKey (scope + key).
	 * @param connectionID the ID of the connection that registered to the key
	 * @param scope the scope of a registered ScopedKey
	 * @param key the string key of a registered ScopedKey
	 */
	public void clientRegistered(String connectionID, String scope, String key);

	/**
	 * <p>Sent whenever a client (a participating application)
	 * has removed its relationship to the registry with a unique
	 * reference, a ScopedKey (scope + key).
	 * @param connectionID the ID of the connection that deregistered from the key
	 * @param scope the scope of a deregistered ScopedKey
	 * @param key the string key of a deregistered ScopedKey 
	 * @see IClientRegistry#deregisterConnection(de.fraunhofer.ipsi.agilo.common.util.ScopedKey, String)
	 */
	public void clientDeregistered(String connectionID, String scope, String key);

}
