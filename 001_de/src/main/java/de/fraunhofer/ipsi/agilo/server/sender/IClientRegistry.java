package de.fraunhofer.ipsi.agilo.server.sender;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

import java.util.Collection;
import java.util.Set;

/**
 * Receives messages from clients, determines where messages should be sent,
 * and schedules them for delivery.
 * <p>
 * The registration of clients happens using scoped keys (scopekey). One
 * connection can registered for multiple (scopekeys). But the server does not make
 * any assumptions about the client behind the connection (i.e. the server's
 * registration mapping is one-way).
 * <p>
 * Remember that the scoped key <code>ALL_KEY</code> exists and is registered
 * for each connection. It is used internally to broadcast a message to all
 * clients that are currently connected. See {@link ScopedKey} for further info
 * on scoped keys.
 * 
 * @see #ALL_KEY
 */
public interface IClientRegistry extends IServerModule {

	/**
	 * ALL_KEY below has a null scope and the key "ALL". DefaultClientRegistry registers every
	 * added connection under it and removes that registration only when the connection is deleted.
	 * As a result, lookup(ALL_KEY) lists every tracked connection, including those marked
	 * DISCONNECTED and waiting to be reaped. Implementations must never return null from
	 * getConnection or lookup: an unknown ID throws NoSuchConnectionException and an unknown key
	 * yields an empty collection. Both broadcast and send skip the connection whose ID the message
	 * carries, while broadcastToAll includes it.
	 */
	public static final String MODULE_NAME = "ClientRegistry";
	
	/**
	 * Scoped key that represents ALL clients that are currently
	 * connected.
	 * 
	 * @see #broadcast(IMessage)
	 */
	public final static ScopedKey ALL_KEY = new ScopedKey(null, "ALL");

	/**
	 * Hands the specified connection to the client registry. The registry
	 * takes ownership of the connection handler.
	 * <p><b>Note:</b> the newly added connection is registered for the
	 * scoped key {@link #ALL_KEY} (null/ALL). You can register for further keys
	 * using {@link #registerConnection(ScopedKey, String)}.
	 * @param conn the connection to hand over to the registry.
	 */
	public void addConnection(IConnection conn);

	/**
	 * Removes a connection and labels its status depending on the
	 * markAsDisconnected flag. If this flag argument is <b>false</b>,
	 * the connection is totally removed. If the flag is <b>true</b>,
	 * the connection is treated as an unreachable connection. In this
	 * case a reaper process is fired. If the connection does not come
	 * back alive within a certain time period (see {@link #setReapTime(int)})
	 * it is removed totally.
	 * @param connectionID the ID of the connection that is to be removed.
	 * @param markAsDisconnected T means: Treat as not reachable. F means:
	 * 		  Delete directly.
	 */
	public void removeConnection(String connectionID, boolean markAsDisconnected);

	/**
	 * Returns the connection associated with the specified connection ID.
	 * @param connectionID the ID of a connection to be retrieved.
	 * @return the connection object, never null
	 * @throws NoSuchConnectionException if no connection is handled by this
	 * 	registry for the specified connection ID
	 */
	public IConnection getConnection(String connectionID) throws NoSuchConnectionException;

	/**
	 * Sets up a mapping between the given key and connectionID so that when a message
	 * is sent with this key, these connections that are mapped to this key will get
	 * this message.<br>
	 * Clients may on the one hand directly register for specify a key. On the other hand
	 * a the registration process is indirectly registrated for receiver processes or
	 * for the server itself. Scoped keys may be retrieved using {@link #getDefinedKeys()}.
	 * @param key the key to which to register
	 * @param connectionID the ID of the connection to register at the key
	 * @throws NoSuchConnectionException if the Connection does not exist in this ClientRegistry
	 */
	public void registerConnection(ScopedKey key, String connectionID) throws NoSuchConnectionException;

	/**
	 * Removes registration (mapping) between the given key and connectionID.<br>
	 * Clients may directly register for specify a key. But a receiver process as well as
	 * the server are "registered" for receiver and server specific scoped keys. Scoped keys
	 * may be retrieved using {@link #getDefinedKeys()}.
	 * @param key the registration key of the registration to be deleted.
	 * @param connectionID the ID of a connection that was registrated to the key and
	 * 						is desired to deregister from this registration.
	 * @throws NoSuchConnectionException if the Connection does not exist in this ClientRegistry anymore
	 */
	public void deregisterConnection(ScopedKey key, String connectionID) throws NoSuchConnectionException;
	
	/**
	 * Returns all connection IDs mapped to the specified key.
	 * @param key the key for which all connection IDs are to be returned.
	 * @return the connection IDs registered for the given key. May be empty
	 * 	of no connection is registered for the given key, but "none" is
	 * never null.
	 */
	public Collection lookup(ScopedKey key);

	/**
	 * Returns all connections IDs, that are mapped using every of the key specified by
	 * <code>keys</code>. 
	 * @param keys the keys for which all connection IDs are to be returned.
	 * @return the connection IDs registered for all of the given keys.
	 */
	public Set lookupAll(ScopedKey keys[]);

	/**
	 * Returns all connections IDs, that are mapped using at least one of the keys
	 * specified by <code>keys</code>.  
	 * @param keys the keys for which all connection IDs are to be returned.
	 * @return the connection IDs registered for any of the given keys.
	 */
	public Set lookupAny(ScopedKey keys[]);
	
	/**
	 * Returns the number of clients that are participating in communication
	 * via this client registry. Note that the return value may be very
	 * volatile - don't rely on it too much (e.g. if used with Thread.sleep())
	 * @return the number of clients
	 * @see IClientRegistry
	 * @see #addConnection(IConnection)
	 */
	public int getNumberOfClients();

	/**
	 * Returns all scoped keys for which at least one connection ID exists. 
	 * <p>Clients may directly register for specify keys. But a receiver process as well as
	 * the server are also "registered" for receiver and server specific scoped keys.
	 * <p>You can attach a {@link IClientConnectionListener} to the ClientRegistry
	 * to get notified when a client has registered.
	 * @return a Set containing only scoped keys with at least one connection ID
	 * @see IClientRegistry
	 * @see IClientRegistry#ALL_KEY
	 * @see IClientRegistry#addClientListener(IClientConnectionListener)
	 */
	public Set getDefinedKeys();
	
	/**
	 * Broadcasts the message to all connected clients that are in the "ALL" key scope. 
	 * @param message the message to be sent.
	 * @see #broadcastToAll(IMessage)
	 */
	public void broadcast(IMessage message);

	/**
	 * Broadcasts the message to all connected clients, including the client
	 * that sent the message.
	 * @param message the message to be sent.
	 */
	public void broadcastToAll(IMessage message);

	/**
	 * Looks up all registered connection IDs for the given scoped key and
	 * sends the specified message to them (except the one that sent the message).
	 * @param key the key to be looked up.
	 * @param message the message instance to send
	 */
	public void send(ScopedKey key, IMessage message);

	/**
	 * Delivers the message to the according receivers using the given scoped keys.
	 * @param keys the keys to be looked up from which all or any of them point to a
	 * 				connection to which the message should be send to.
	 * @param message the message to be sent.
	 * @param toAny always send the message to a connection if anyone of the list specified
	 * keys registered that connection. otherwise only send it to those connections that
	 * are found by cutting out all lists collected for each key.
	 * @see #lookupAll(ScopedKey[])
	 * @see #lookupAny(ScopedKey[])
	 */
	public void send(ScopedKey[] keys, IMessage message, boolean toAny);

	/**
	 * Sends a message back to the client that caused the creation of this message.
	 * @param messages the message to be returned.
	 */
	public void sendBack(IMessage messages);

	/**
	 * Sends the message directly to the connection with the specified ID.
	 * @param connectionID the connection ID of the connection to which the
	 * 	message is to be sent.
	 * @param message the message instance to send
	 */
	public void sendMessage(String connectionID, IMessage message);
	
	
	/**
	 * Adds a listener to observe the client connection status.
	 * @param listener a listener for client connectedness.
	 */
	public void addClientListener(IClientConnectionListener listener);
	
	/**
	 * Removes the listener to observe the client connection status.
	 * @param listener a listener for client connectedness.
	 */
	public void removeClientListener(IClientConnectionListener listener);

	/**
	 * Sets the the time for that "removed" connections will be available for a reconnect,
	 * that means when a client connections is removed it will be marked as DISCONNECTED
	 * for this time period before being fully removed from the ClientRegistry.
	 * @param seconds time span in seconds
	 */
	public void setReapTime(int seconds);
	
	/**
	 * Returns the time for which "removed" connections are available for a reconnect.
	 * @return the number of seconds a "removed" connection are available for reconnect.
	 * @see #setReapTime(int)
	 */
	public int getReapTime();
}
