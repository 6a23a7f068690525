package de.fraunhofer.ipsi.agilo.server.sender;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Default implementation of the {@link IClientRegistry} interface.
 * <p>
 * Removing a connection using the method
 * <code>removeConnection(String, boolean)</code> will also de-register the
 * connection from all keys and scopes where it is registered.
 * <p>
 * <b>Layer:</b> Server
 * @see IClientRegistry
 */
public class DefaultClientRegistry extends AbstractClientRegistry {

	private static final ILogger log =
		LogFactory.getLogger(DefaultClientRegistry.class);

	/**
	 * Maps a ScopedKey to a HashSet of connection ID strings. Deregistering removes the ID from
	 * the set but keeps the key, so a key can map to an empty set.
	 */
	private Hashtable key2connectionIDs = new Hashtable();
	/**
	 * Maps a connection ID to its IConnection. Connections that are marked DISCONNECTED and
	 * waiting to be reaped stay in this map.
	 */
	private Hashtable connections = new Hashtable();
	/**
	 * A single timer thread runs every reaper task. Once it is cancelled, any further schedule
	 * call throws IllegalStateException.
	 */
	private Timer connectionReaper = new Timer();
	/**
	 * Maps a connection ID to its pending ReaperTask.
	 */
	private Hashtable reaperTasks = new Hashtable();
	
	/**
	 * Cancelling the timer drops every scheduled reap, so connections marked DISCONNECTED stay
	 * tracked after shutdown.
	 */
	protected void doShutdown() {
		super.doShutdown();
		
		connectionReaper.cancel();
		reaperTasks.clear();
	}
	
	/**
	 * The connection must be stored before it is registered under ALL_KEY, because
	 * registerConnection checks getConnection first and would throw otherwise. Listeners receive
	 * clientRegistered for ALL before connectionAdded. A duplicate ID fails the Assert.
	 */
	public synchronized void addConnection(IConnection connection) {
		log.debug("Adding new connection: " + connection);
		String connectionID = connection.getID();

		// Assure that connection contains not the same ID as
		// an existing one.
		Assert.isTrue(connections.get(connectionID) == null,
			"Connection with ID already exists: " + connectionID);

		// Store connection.
		connections.put(connectionID, connection);
		
		// Register mandatory scoped key ALL
		registerConnection(ALL_KEY, connectionID);
		
		// Notify listeners.
		notifyConnectionAdded(connectionID);
	}

	/**
	 * A null ID throws. An unknown ID is only logged. With the flag set, deletion is deferred to a
	 * reaper task.
	 */
	public synchronized void removeConnection(String connectionID, boolean markAsDisconnected) {
		if (connectionID == null) {
			throw new IllegalArgumentException("Connection ID must not be null");
		}
		IConnection connection = (IConnection) connections.get(connectionID);
		if (connection != null) {
			if (markAsDisconnected) {
				markAsDisconnected(connectionID, connection);
			}
			else {
				deleteConnection(connectionID);
			}
		}
		else {
			log.info("Ignoring - Tried to remove a non-existent connection: " + connectionID);
		}

	}
	
	private void markAsDisconnected(String connectionID, IConnection connection) {
		log.trace("Marking connection as DISCONNECTED (reapable): " + connectionID);
		
		// A reap time of zero or less skips the grace period and deletes at once.
		int reapTime = getReapTime();
		if (reapTime <= 0) {
			deleteConnection(connectionID);
		}
		else {
			// Create new reaper task
			ReaperTask reaperTask = new ReaperTask(connectionID);
			// The delay is the reap time in seconds times 1000, so the default 300 gives 300000
			// ms.
			log.debug("Connection " + connectionID + " will be reaped in " + getReapTime() + " seconds");
			
			// Schedule the reaper
			connectionReaper.schedule(reaperTask, getReapTime() * 1000);
			
			// Remember the reaper task
			reaperTasks.put(connectionID, reaperTask);		

			// The listener is attached after the status is set to DISCONNECTED, so it does not see
			// that change itself. A later CONNECTED or REGISTERED cancels the reap. Until the reap
			// runs, the connection keeps all its key registrations.
			connection.setStatus(ConnectionStatus.DISCONNECTED);
			connection.addConnectionStatusListener(new ReapConnectionStatusListener(connection, reaperTask));
		}
	}
	
	/**
	 * Synchronized because ReaperTask calls it from the timer thread. Each key must be
	 * deregistered before the connection is removed from connections, since deregisterConnection
	 * calls getConnection and would throw NoSuchConnectionException afterwards.
	 */
	private synchronized void deleteConnection(String connectionID) {
		log.debug("Immediately removing connection: " + connectionID);
		
		IConnection connection;
		try {
			// getConnection throws instead of returning null, so the check below always holds.
			connection = getConnection(connectionID);
		}
		catch (NoSuchConnectionException e) {
			log.warn("Weird - Connection does not exist anymore: " + connectionID);
			return;
		}
		Assert.isTrue(connection != null);

		if (connection.isStarted()) {
			log.debug("Shutting down connection (status is " + connection.getStatus() + ")");
			connection.shutdown();
		}
		
		// Mark as disconnected and unregister from scoped keys (including ALL scope).
		connection.setStatus(ConnectionStatus.DISCONNECTED);
		log.trace("Connection disconnected - Now deregistering it from registration keys");
		deregisterConnection(connectionID);
		deregisterConnection(ALL_KEY, connectionID);
		
		// Remove connection from internal data structures.
		connections.remove(connectionID);
		
		// Stop reaper task
		ReaperTask task = (ReaperTask) reaperTasks.remove(connectionID);
		// When this runs from ReaperTask.run, the task is already executing and cancel does not
		// stop it. ReaperTask.run drops the map entry itself.
		if (task != null) {
			task.cancel();
			log.trace("Reaper task canceled for connection " + connectionID);
		}
		
		// Notify client listeners
		notifyConnectionRemoved(connection);
	}
	
	
	/**
	 * Deregisters a specific connection from all scopedkeys where it is registered
	 * @param connectionID the connection to be deregistered
	 */
	private void deregisterConnection(String connectionID) {
		// The inner call changes only the ID sets and never the map's keys, so this iteration is
		// not disturbed by it.
		Iterator keyIterator = key2connectionIDs.keySet().iterator();
		
		while (keyIterator.hasNext()) {
			ScopedKey key = (ScopedKey)keyIterator.next();
			// Note: For the ScopedKey ALL_KEY deregistration has to be handle separately			
			if(!key.equals(ALL_KEY))
				deregisterConnection(key, connectionID);
		}

	}

	/**
	 * Throws NoSuchConnectionException for an unknown ID before any set is touched.
	 * Hashtable.clone copies only the map, so the HashSet fetched here is the live registration,
	 * and removing from it changes the registry. Listeners hear of it only if the ID was actually
	 * in the set.
	 */
	public synchronized void deregisterConnection(ScopedKey scopedKey, String connectionID) throws NoSuchConnectionException {

		// Check if connection exists
		getConnection(connectionID);
		
		HashSet set = (HashSet) cloneConnIDMap().get(scopedKey);
		if (set == null) {
			log.info("Failed to deregisterConnection client: No connections mapped to " + scopedKey);
		}
		else {
			boolean removed = set.remove(connectionID);
			if (removed) {
				// Note: the ALL_KEY is always registered for all connections - to stop INFO Messages we filter it here:
				if(!ALL_KEY.equals(scopedKey)){
					log.debug("Connection removed from key " + scopedKey + ": " + connectionID);
					log.trace("Now " + scopedKey + " is mapped to connections " + set);
				}
				// Inform listeners about deregistration of connection from scoped key
				notifyClientDeregistered(connectionID, scopedKey.getScope(), scopedKey.getKey());
			}
		}
	}
	
	/**
	 * Never returns null. A null ID throws IllegalArgumentException and an unknown ID throws
	 * NoSuchConnectionException.
	 */
	public synchronized IConnection getConnection(String connectionID) throws NoSuchConnectionException {
		if (connectionID == null) {
			throw new IllegalArgumentException("Connection ID must not be null");
		}
		IConnection connection = (IConnection) connections.get(connectionID);
		if (connection == null) {
			throw new NoSuchConnectionException(connectionID);
		}
		return connection;
	}

	/**
	 * Listeners are notified even when the ID was already registered under the key, so a repeated
	 * registration is reported twice.
	 */
	public synchronized void registerConnection(ScopedKey key, String connectionID) throws NoSuchConnectionException {

		// Check if connection exists
		getConnection(connectionID);
		
		log.trace("Registering connection " + connectionID + " to " + key);
		
		// Store connectionID at the scoped key
		addConnectionIDToKey(key, connectionID);
		
		log.trace("Now " + key + " is mapped to connections " + key2connectionIDs.get(key));
	}

	/**
	 * Helper method that adds a connection to the specified scoped key.
	 * 
	 * @param scopedKey the ScopedKey where the connectionID should be added
	 * @param connectionID the connection that should be added
	 */
	private void addConnectionIDToKey(ScopedKey scopedKey, String connectionID) {
		
		// Does anyone have registered yet?
		HashSet currentConnIDs = (HashSet) key2connectionIDs.get(scopedKey); 
		// The set is created on the first registration for a key. Putting an existing set back
		// leaves the map unchanged.
		if (currentConnIDs == null) {
			// No one registered yet - create new receiver list
			currentConnIDs = new HashSet();
		}
		// Store connectionID at the specified scoped key
		currentConnIDs.add(connectionID);
		key2connectionIDs.put(scopedKey, currentConnIDs);
		
		notifyClientRegistered(connectionID, scopedKey.getScope(), scopedKey.getKey());
	}

	/**
	 * Returns the registry's own ID set, because the clone copies only the map. Callers therefore
	 * see later changes. An unknown key gives the immutable empty set.
	 */
	public Collection lookup(ScopedKey key) {
		if (key == null) { 
			throw new IllegalArgumentException("ScopedKey must not be null");
		}
		HashSet result= (HashSet) cloneConnIDMap().get(key);
		if (result == null) {
			return Collections.EMPTY_SET;
		}
		else {
			return result;
		}
	}

	/**
	 * Intersects the connections given for every scoped key
	 * @param keys the scoped keys to be looked up
	 * @return a Set of valid connections that is the intersection of the input keys.
	 */
	public synchronized Set lookupAll(ScopedKey[] keys) {
		// Intersection. For example, A={c1,c2} and B={c2,c3} give {c2}. An empty array gives an
		// empty set, and a null array throws NullPointerException.
		HashSet conns = new HashSet();
		if (keys.length == 0) {
			return conns;
		}
		ScopedKey key = keys[0];
		// The IDs are copied into a new set, so retainAll never shrinks the registry's own sets.
		conns.addAll(lookup(key));
		if (keys.length == 1) {
			return conns;
		}
		for (int i = 1; i < keys.length; i++) {
			key = keys[i];
			Collection keyConns = lookup(key);
			conns.retainAll(keyConns);
		}
		return conns;
	}

	/**
	 * Unions the connections given for every scoped key  
	 * @param keys the scoped keys to be looked up
	 * @return a Set of valid connections that is the union of the input keys.
	 */
	public synchronized Set lookupAny(ScopedKey[] keys) {
		// Union. For example, A={c1} and B={c2} give {c1,c2}. An empty array gives an empty set.
		HashSet conns = new HashSet();
		for (int i = 0; i < keys.length; i++) {
			ScopedKey key = keys[i];
			Collection keyConns = lookup(key);
			conns.addAll(keyConns);
		}

		return conns;
	}

	/**
	 * Returns a safe snapshot map of the internal ConnectionID map. 
	 * @return a HashTable of the internal map where a ScopedKey is a key
	 * and the value is a HashSet of ConnectionIDs. 
	 */
	private synchronized Hashtable cloneConnIDMap() {
		// Hashtable.clone is shallow: it copies the map, but the HashSet values remain shared with
		// the registry.
		return (Hashtable) key2connectionIDs.clone();
	}

	/**
	 * Also counts connections marked DISCONNECTED that have not yet been reaped.
	 */
	public int getNumberOfClients() {
		return connections.size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IClientRegistry#getDefinedKeys()
	 */
	public Set getDefinedKeys() {
		// Taken from a copy, so keys added later do not appear. Keys left with an empty ID set are
		// still included.
		return Collections.unmodifiableSet(cloneConnIDMap().keySet());
	}

	 /**
	 * {@inheritDoc}
	 * <p>
	 * The message will only be sent to the clients registered for the default
	 * scoped key ALL.
	 * 
	 * @see #send(ScopedKey, IMessage)
	 */
	public void broadcast(IMessage message) {
		// Goes through send, so a message carrying a connection ID is not delivered back to its
		// sender.
		send(ALL_KEY, message);
	}
	
	 /**
	 * {@inheritDoc}
	 * <p>
	 * Don't get confused with {@link #broadcast(IMessage)} which does not
	 * deliver the message back to its sender. Use this method to send
	 * explicitly to all clients in the "ALL" scope, including the sender.
	 * 
	 * @see #send(ScopedKey, IMessage)
	 */
	public void broadcastToAll(IMessage message) {
		if (message == null) {
			throw new IllegalArgumentException("Don't know how to send NULL message");
		}

		log.debug("~~ Sending message to all clients: " + message);

		// Retrieve all clients registered for the ALL scope...
		Collection connIDs = lookup(ALL_KEY);
		if ((connIDs != null) && (!connIDs.isEmpty())) {
			// ...and send the messages to them.
			deliverMessage(connIDs, message, true);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * If the message carries the connection id of the client which sent it
	 * to the server, the message is not delivered back to that client.
	 */
	public void send(ScopedKey key, IMessage message) {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null");
		}
		if (message == null) {
			throw new IllegalArgumentException("Don't know how to send NULL message");
		}

		log.debug("~~ Sending message to clients " + key + " : " + message);
		
		// Retrieve all clients interested in the scoped key.
		Collection connIDs = lookup(key);
		if ((connIDs != null) && (!connIDs.isEmpty())) {
			// ...and send the messages to them.
			deliverMessage(connIDs, message, false);
		}
	}

	public void send(ScopedKey[] keys, IMessage message, boolean toAny) {
		if (keys == null) {
			throw new IllegalArgumentException("Keys must not be null");
		}
		if (message == null) {
			throw new IllegalArgumentException("Don't know how to send NULL message");
		}

		log.debug("~~ Sending message to clients " + Arrays.asList(keys) + " : " + message);

		// Retrieve all clients interested in the scoped keys, either 'any' or all'...
		Collection connIDs = toAny ? lookupAny(keys) : lookupAll(keys);
		
		// ... send the messages to them if there are any.
		if ((connIDs != null) && (!connIDs.isEmpty())) {
			deliverMessage(connIDs, message, false);
		}
	}

	public void sendBack(IMessage message) {
		if (message == null) {
			throw new IllegalArgumentException("Don't know how to send NULL message.");
		}
		// An ID that is no longer registered is only logged by sendMessage; nothing is thrown.
		String connID = message.getConnectionID();
		if (connID == null) {
			throw new IllegalArgumentException("No ConnectionID set - don't know where to send message");
		}

		log.debug("~~ Sending message back to sender: " + message);
		
		// Send the message directly to the sender.
		sendMessage(connID, message);
	}
	
	/**
	 * Without a sender ID, or with includeSender set, every listed connection gets the message.
	 * Otherwise only the sender's own ID is skipped.
	 */
	protected synchronized void deliverMessage(Collection connIDs, IMessage message, boolean includeSender) {
		if (connIDs == null) {
			throw new IllegalArgumentException("No connections specified where to send message");
		}
		if (message == null) {
			throw new IllegalArgumentException("Don't know how to send NULL message");
		}
		String senderID = message.getConnectionID();
		if (senderID == null || includeSender) {
			// Message has no sender connection or the sender
			// is to be included.
			// Send it to each client in the collection.
			Iterator connIDIterator = connIDs.iterator();
			log.debug("~~~~ Delivering server generated message to " + connIDs);
			while (connIDIterator.hasNext()) {
				String connID = (String)connIDIterator.next();
				sendMessage(connID, message);
			}
		} else {
			// Message was received and hence was sent from
			// one of our clients to the server.
			// Send it to each other client in the collection.
			Iterator connIDIterator = connIDs.iterator();
			log.debug("~~~~ Delivering client generated message to " + connIDs);
			while (connIDIterator.hasNext()) {
				String connID = (String)connIDIterator.next();
				if (!senderID.equals(connID)) {
					sendMessage(connID, message);
				}
			}
		}
	}
	
	/**
	 * A missing connection is logged rather than thrown. Exceptions from connection.sendMessage
	 * propagate to the caller.
	 */
	public void sendMessage(String connID, IMessage message) {
		try {		
			IConnection connection = getConnection(connID);
			connection.sendMessage(message);
		}
		catch (NoSuchConnectionException e) {
			log.error("### Failed to send message: Connection does not exist anymore: " + connID);
		}
	}
	
	/**
	 * The ReaperTask reaps (= deletes, untracks, throws away) connections
	 * that stay marked as DISCONNECTED for too much time.
	 * <p>
	 * A reaper task is created for a connection when it is marked as
	 * disconnected in the Client Registry. When the corresponding connection
	 * switches status to CONNECTED or REGISTERED, the reaper is stopped with
	 * method <code>cancel()</code>. 
	 */
	private final class ReaperTask extends TimerTask {
	
		private String connectionID;
	
		public ReaperTask(String connectionID) {
			// The ID is the map key in reaperTasks and connections, so null is rejected.
			Assert.isTrue(connectionID != null);
			this.connectionID = connectionID;
		}
	
		/**
		 * Called by Timer after the given time (reapTime) if it was not canceled
		 * in between. Fully deletes the connection which was marked as DISCONNECTED. 
		 * @see TimerTask#run()
		 */
		public void run() {
			// Runs on the timer thread. deleteConnection takes the registry lock before anything
			// is changed.
			log.info("=========== Reaping connection: " + connectionID);
			deleteConnection(connectionID);
			reaperTasks.remove(connectionID);
		}
	}
	
	/**
	 * Listens for all connections that are marked as DISCONNECTED (marked as they
	 * are reapable, using {@link DefaultClientRegistry.ReaperTask} after
	 * a certain time) but connect again.
	 * <p>The ReapConnectionStatusListener cancels the reaper and removes itself
	 * in this case. If the status does not change to CONNECTED (nor REGISTERED)
	 * the reaper stays scheduled.
	 */
	private final class ReapConnectionStatusListener implements IConnectionStatusListener {
		private IConnection conn;
		private ReaperTask task;

		private ReapConnectionStatusListener(IConnection connection, ReaperTask task) {
			conn = connection;
			this.task = task;
		}

		/**
		 * @see IConnectionStatusListener#statusChanged(IConnection, ConnectionStatus, ConnectionStatus)
		 */
		public void statusChanged(IConnection connection, ConnectionStatus oldStatus, ConnectionStatus newStatus) {
			// Only CONNECTED or REGISTERED cancel the reap. Any other status leaves the task
			// scheduled and this listener attached.
			if (newStatus == ConnectionStatus.CONNECTED || newStatus == ConnectionStatus.REGISTERED) {
				// Connection has reconnected...
				log.debug("Connection " + newStatus + " - Cancelling reaper task for connection: "
					+ conn.getID());
				// ...stop the ReaperTask,
				task.cancel();
				// ...remove the just canceled ReaperTask from the reaperTask register
				reaperTasks.remove(conn.getID());
				// ...and remove this listener from the connection.
				conn.removeConnectionStatusListener(this);
			}
			else {
				log.debug("Status of connection " + connection.getID() + " changed from " + oldStatus + " to " + newStatus);
			}
		}
	}
}
