/*
 * Accepts TCP client connections on the configured port and drives all reads and writes for them
 * on one background thread with one non-blocking selector. doStartup allocates two direct buffers,
 * opens the selector and the listening channel, and starts IOHandler. IOHandler releases the
 * startup latch and then loops. Each pass it selects, accepts new channels as temporary
 * connections, or reads and then writes through each key's attached connection, then cleans up
 * connections reported as timed out, then sleeps. Timed-out connections reach the loop through a
 * listener that adds them to a synchronized set, possibly from other threads. doShutdown sets the
 * stop flag, wakes the selector and joins the thread before closing the selector and the channel.
 */
package de.fraunhofer.ipsi.agilo.server.connection.acceptor;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogContext;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;
import de.fraunhofer.ipsi.agilo.common.util.StringHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.connection.ConnectionFactory;
import de.fraunhofer.ipsi.agilo.server.connection.NIOConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.connection.TempConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.message.IServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.message.ServerSideLogoutRequest;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/** This acceptor accepts connections using the java.nio package. 
 *
 * @see AbstractAcceptor
 * @see java.nio
 */
public class NIOAcceptor extends AbstractAcceptor {
    private static final ILogger log = LogFactory.getLogger(NIOAcceptor.class);
    
    private ServerSocketChannel serverChannel;
    private Selector selector;
    private Thread ioHandler;
    /**
     * Number of writes that moved bytes between forced garbage collections; 0 turns the forced
     * collection off.
     */
    private int gcInterval;
    /**
     * Counts writes toward gcInterval; only writeToChannel, on the IOHandler thread, reads or
     * changes it.
     */
    private int currentWriteCounter;
    /**
     * Written by the thread calling doShutdown and read by the IOHandler loop, hence volatile.
     */
    private volatile boolean stopRequested;
    /**
     * One direct buffer shared by every connection; only the IOHandler thread passes it to
     * performRead, and bufWrite likewise to performWrite.
     */
    private ByteBuffer bufRead;
    private ByteBuffer bufWrite;
    /**
     * Connections waiting to be cleaned up by the IOHandler loop; every access locks on the set
     * itself.
     */
    private final HashSet
        timedOutConnections = new HashSet();
    private IConnectionStatusListener
        timedOutListener = new IConnectionStatusListener() {
            public void statusChanged(
                    IConnection connection, 
                    ConnectionStatus oldStatus, 
                    ConnectionStatus newStatus) {
                // Other status changes are ignored; being a set, repeated TIMED_OUT reports for
                // one connection leave a single entry.
                if (newStatus == ConnectionStatus.TIMED_OUT) {
                    log.debug("Connection timed out - Notifying IOHandler to clean it up: " + connection.getID());
                    synchronized (timedOutConnections) {
                        timedOutConnections.add(connection);
                    }
                }
            }
        };
    
    /** Creates a new instance with the given port.
     * 
     * @param port port to listen on for new incoming connections
     */
    public NIOAcceptor(int port) {
        super(port);
    }

    

    /* -----------------------------------------------------------------
	 * AbstractAcceptor section
	 * ----------------------------------------------------------------- */
    
    public void doStartup(CountDownLatch latch) throws Exception {
        super.doStartup(latch);
        
        // Both buffer sizes default to 32768 bytes when the properties are absent.
        bufRead  = ByteBuffer.allocateDirect(getInBufferSizeFromProperties());
        bufWrite = ByteBuffer.allocateDirect(getOutBufferSizeFromProperties());
        
        selector = Selector.open();
        serverChannel = createServerSocketChannel();
        // Only accept interest here; each client channel is registered separately in
        // acceptConnection.
        serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        
        gcInterval = getGCIntervalFromProperties();
        
        // The thread releases the latch itself just before entering its loop.
        ioHandler = new IOHandler(latch);
        ioHandler.start();
    }

    private ServerSocketChannel createServerSocketChannel() throws IOException {
        ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
        // An InetSocketAddress with only a port binds the wildcard address, so every local
        // interface listens.
        serverSocketChannel.socket().bind(new InetSocketAddress(getPort()));
        // Non-blocking mode lets accept in the loop return null when nothing is pending instead of
        // stalling the IO thread.
        serverSocketChannel.configureBlocking(false);
        return serverSocketChannel;
    }
    
    
    
    
	/**
	 * Turns an accepted socket into a temporary connection, registers it with the shared selector,
	 * and attaches the connection to its key so the loop can find it again.
	 */
	protected void acceptConnection(SocketChannel channel) throws IOException {
	    Assert.isTrue(channel != null);
	    // A channel must be non-blocking before it can be registered with a selector; register
	    // would otherwise throw.
	    channel.configureBlocking(false);
	    log.trace("Accepting new temporary connection from " + channel.socket().getInetAddress());
	    // Read and write interest are registered together, so the loop calls writeToChannel
	    // whenever the socket can take data and leaves it to the connection to decide whether it
	    // has anything to send.
	    SelectionKey key = channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	    // Ping interval and timeout default to 3000 and 6000 and are read again for every new
	    // connection.
	    int pingSendInterval = SystemProperties.getIntProperty(properties, "ping.sendInterval", 3000);
	    int pingTimeout = SystemProperties.getIntProperty(properties, "ping.timeout", 6000);
	    String className = getMarshallerClassNameFromProperties();
	    Hashtable connProps = new Hashtable();
	    connProps.put("key", key);
	    connProps.put("channel", channel);
	    connProps.put("pingSendInterval", new Integer(pingSendInterval));
	    connProps.put("pingTimeout", new Integer(pingTimeout));
	    // The factory picks the implementation by the "temp" type; the cast on the next line
	    // relies on it being a TempConnectionToClient.
	    IConnection connection = ConnectionFactory.createConnection("temp", connProps, className);
	    ((TempConnectionToClient) connection).setTimeOutListener(timedOutListener);
	    key.attach(connection);
	    log.debug("New temporary connection accepted: " + connection);
	}

    /**
     * A null connection means the key carries no attachment; only a log line follows.
     */
    private void writeToChannel(SelectionKey key, AbstractNIOConnection connection) {
        if (connection != null) {
	        try {
	            LogContext.push(connection.getID());
                LogContext.push("OUT");
	            // Example for the collection counter: with gcInterval 3, the third write that
	            // moves bytes brings the counter to 3, 3 % 3 is 0, so it resets to 0 and a
	            // collection is invoked.
	            long written = connection.performWrite(bufWrite);
	            if (gcInterval > 0 && written > 0) {
	                currentWriteCounter++;
	                if (currentWriteCounter % gcInterval == 0) {
	                    currentWriteCounter = 0;
	                    SystemHelper.invokeGC();
	                }
	            }
	        } catch (IOException e) {
	            // Falls back to the class name because some IOExceptions carry no message.
	            final String exc = e.getMessage() == null ? 
	                e.getClass().getName() : e.getMessage();
	            log.info("### Write failure: " + exc 
                  + " - Cleaning up connection: " + connection);
	            // IOExceptions are treated as ordinary disconnects, so isFatalThrowable is false;
	            // any other Throwable is passed on as fatal.
	            cleanupConnection(connection, key, e, false);
            } catch (Throwable e) {
                log.error("### Write failure: " + e.getMessage()
                      + " - Cleaning up connection: " + connection, e);
                cleanupConnection(connection, key, e, true);
	        } finally {
	            // Both pushed log context entries are popped even after a failure, keeping the
	            // context stack balanced for the next connection.
	            LogContext.pop();
	            LogContext.pop();
	        }
        } else {
            log.warn("Got data for a disconnected client");
        }
    }

    /**
     * Same structure as writeToChannel, without the collection counter: an IOException cleans up
     * as non-fatal, any other Throwable as fatal.
     */
    private void readFromChannel(SelectionKey key, AbstractNIOConnection connection) {
        if (connection != null) {
            try {
                LogContext.push(connection.getID());
                LogContext.push("IN ");
	            connection.performRead(bufRead);
	        } catch (IOException e) {
                final String exc = e.getMessage() == null ? 
                      e.getClass().getName() : e.getMessage();
                log.info("### Read failure: " + exc 
		              + " - Cleaning up connection: " + connection);
                cleanupConnection(connection, key, e, false);
	        } catch (Throwable e) {
	            log.error("### Read failure: " + e.getMessage()
		              + " - Cleaning up connection: " + connection, e);
		        cleanupConnection(connection, key, e, true);
	        } finally {
	            LogContext.pop();
	            LogContext.pop();
	        }
        } else {
            log.warn("Ignoring - Got data from a non-existing client connection");
        }
    }
    
    /**
     * Listener calls can add entries while this runs. This pass works on a snapshot of the set,
     * and entries added meanwhile stay in the set for the next loop pass.
     */
    private void cleanupTimedOutConnections() {
        try {
            Object[] pending;
            synchronized (timedOutConnections) {
                pending = timedOutConnections.toArray();
            }
            // Each entry is removed only after its cleanup has run.
            for (int i = 0; i < pending.length; i++) {
                AbstractNIOConnection conn = (AbstractNIOConnection) pending[i];
                log.trace("Connection timed out - cleaning it up NOW: " + conn.getID());
                // No key is at hand here, so cleanupConnection skips cancelling one.
                cleanupConnection(conn, null, null, false);
                synchronized (timedOutConnections) {
                    timedOutConnections.remove(conn);
                }
                log.debug("Removed timed out connection: " + conn.getID());
            }
        } catch (ConcurrentModificationException e) {
            log.debug("ConcurrentModificationException while cleaning up timed out connections");
        }
    }
    
    /**
     * An already disconnected connection only gets its key cancelled. Otherwise the key is
     * cancelled, the connection shut down, and only a full NIOConnectionToClient also sends a
     * logout request to the message handler; temporary connections are just shut down.
     */
    private void cleanupConnection(AbstractNIOConnection connection, SelectionKey key, Throwable cause, boolean isFatalThrowable) {
        if (connection.getStatus() == ConnectionStatus.DISCONNECTED) {
            log.trace("Connection already disconnected - Nothing to do to cleanup");
            if (key != null) {
                key.cancel();
            }
            return;
        }
        log.debug("Cleaning up client connection: " + connection);
        if (key != null) {
            key.cancel();
            log.trace("SelectionKey cancelled: " + key.attachment());
        }
        connection.shutdown();
        log.debug("Connection shut down: " + connection);
        if (connection instanceof NIOConnectionToClient) {
            log.trace("Sending ServerSideLogoutRequest to remove connection from ClientRegistry");
	        final ServerSideLogoutRequest message = new ServerSideLogoutRequest(cause, isFatalThrowable);
	        message.setConnectionID(connection.getID());
	        getMessageHandler().handleIncomingMessage(message);
	        log.info("Finished cleaning up connection: " + connection);
        }
    }
    
    /**
     * Looks the handler up by module name on every call instead of caching it.
     */
    private IServerMessageHandler getMessageHandler() {
        try {
            return (IServerMessageHandler) ModuleRegistry.lookup("MessageHandler");
        } catch (NoSuchModuleException e) {
            log.fatal("Weird: No MessageHandler module registered");
            Assert.isTrue(false, "Weird: No MessageHandler module registered");
            return null;
        }
    }
    
    /**
     * The steps run in this order: the flag is set before waking the selector so the loop sees it
     * once select returns, and the thread is joined before the selector is closed so the loop
     * never uses a closed selector.
     */
    public void doShutdown() {
        stopRequested = true;
        super.doShutdown();
        try {
            log.trace("Waking up selector");
            selector.wakeup();
            log.trace("Woken up selector - Waiting for IOHandler thread to die");
            ioHandler.join();
            log.debug("IOHandler thread died - Closing selector");
            selector.close();
            log.trace("Selector closed - Closing ServerSocket Channel");
            serverChannel.close();
            log.trace("ServerSocketChannel closed");
	    } catch (IOException e) {
	        log.debug("Failed to close server socket channel or selector while shutting down", e);
	    } catch (InterruptedException e) {
	        log.debug("Interrupted while waiting for IOHandler thread to finish", e);
	    } finally {
	        serverChannel = null;
	        // Resetting the flag lets a later doStartup run a new IOHandler loop.
	        stopRequested = false;
	    }
	}

    /* -----------------------------------------------------------------
	 * End of AbstractAcceptor section
	 * ----------------------------------------------------------------- */
    
    
    /* -----------------------------------------------------------------
	 * Private/helper section
	 * ----------------------------------------------------------------- */
    
    private int getInBufferSizeFromProperties() {
        return SystemProperties.getIntProperty(properties, "inBufferSize", 32768);
    }
    
    private int getOutBufferSizeFromProperties() {
        return SystemProperties.getIntProperty(properties, "outBufferSize", 32768);
    }
    
    private int getSleepTimeFromProperties() {
        return SystemProperties.getIntProperty(properties, "sleepTime", 50);
    }
    
    private int getThreadPrioFromProperties() {
        return SystemProperties.getIntProperty(properties, "priority", Thread.NORM_PRIORITY);
    }
    
    private String getMarshallerClassNameFromProperties() {
        return SystemProperties.getProperty(properties, "marshallerClassName", DefaultMarshaller.class.getName());
    }
    
    private int getGCIntervalFromProperties() {
        int gcInterval = SystemProperties.getIntProperty(properties, "gcInterval", 0);
        // Negative values are clamped to 0, which turns the forced collection off.
        if (gcInterval < 0) {
            gcInterval = 0;
        }
        return gcInterval;
    }
    
    /* -----------------------------------------------------------------
	 * End of Private/helper section
	 * ----------------------------------------------------------------- */

    
    
    public String toString() {
        // The marshaller class name is read again from the properties on every call.
        return super.toString() + " using " + 
            StringHelper.getClassName(getMarshallerClassNameFromProperties());
    }
    
    /**
     * Runs the selector loop; named after the port, with a priority taken from the "priority"
     * property.
     */
    protected class IOHandler extends Thread {
        private CountDownLatch latch;
        
        public IOHandler(CountDownLatch latch) {
            super("IOHandler-" + getPort());
            setPriority(getThreadPrioFromProperties());
            this.latch = latch;
        }
        
        public void run() {
            log.info("IOHandler thread started: " + this);
            performIO();
        }
        
        private void performIO() {
            int readyChannelCount;
            SelectionKey key;
            SocketChannel channel;
            final int sleepTime = getSleepTimeFromProperties();
            AbstractNIOConnection connection;
            // Released before the first select so startup can continue while the loop blocks
            // waiting for traffic.
            latch.release(); // we are ready - the lock can go
            while (!stopRequested) {
                try {
                    // select blocks until a key is ready or wakeup is called; after a wakeup it
                    // can return 0, and continue then rechecks stopRequested.
                    readyChannelCount = selector.select();
                    if (readyChannelCount == 0) {
                        continue;
                    }
                } catch (NullPointerException e) {
                    log.warn("Selector is null - Restarting performIO cycle");
                    continue;
                } catch (IOException e) {
                    // Sleeping before the retry stops the loop from spinning if select keeps
                    // failing.
                    log.error("IOException while selecting ready keys - pausing a little bit before starting over again");
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e1) {
                        log.error("Interrupted while waiting after failed select - Returning");
                        Assert.isTrue(stopRequested, "IOHandler thread interrupted but not shutting down?!?");
                    }
                    continue;
                }
                
                if (stopRequested) {
                    log.info("Shutting down - Stopping to handle connections");
                    // continue rather than break: the loop condition, now false, ends the loop.
                    continue;
                }
                
                Set selectedKeySet;
                try {
                    selectedKeySet = selector.selectedKeys();
                } catch (NullPointerException e) {
                    log.warn("Selector is null - Restarting performIO cycle");
                    continue;
                }
                if (selectedKeySet == null) {
                    Assert.isTrue(stopRequested, "selector.selectedKeys returned null but not shutting down?!?");
                    continue;
                }
                
                Iterator selectedKeyIterator = selectedKeySet.iterator(); 
                while (selectedKeyIterator.hasNext()) {
                    key = (SelectionKey) selectedKeyIterator.next();
                    try {
	                    if (key.isAcceptable()) {
	                        try {
		                        // accept returns null when no connection is pending, as the
		                        // channel is non-blocking.
		                        channel = serverChannel.accept();
		                        if (channel != null) {
		                            acceptConnection(channel);
		                        }
                            } catch (IOException e) {
                                log.error("Failed to accept connection - Ignoring");
	                        }
	                    } else {
	                        connection = (AbstractNIOConnection) key.attachment();
	                        // Reading runs before writing on the same key in one pass.
	                        if (key.isReadable()) {
		                        readFromChannel(key, connection);
	                        }
		                    // If the read cleaned up the connection and cancelled the key,
		                    // isWritable throws CancelledKeyException, which the handler below
		                    // catches.
		                    if (key.isWritable()) {
			                    writeToChannel(key, connection);
		                    }
	                    }
                    } catch (CancelledKeyException e) {
                        // thrown when an already cancelled key is used
                        log.debug("Key already cancelled: " + key.attachment()); 
                        key.cancel(); // shouldn't hurt to be sure
                    }
                    try {
                        // The selector never clears its selected key set itself, so a key left in
                        // it would be handled again after the next select.
                        selectedKeyIterator.remove();
	                } catch (ConcurrentModificationException e) {
	                    log.info("SelectedKeys set modified - Sleeping and restarting from scratch");
	                    // Keys not yet handled stay in the selected set and are seen again after
	                    // the next select.
	                    break;
	                }
                }
                
                // Timed-out connections are cleaned up once per pass, on this thread, after all
                // ready keys.
                cleanupTimedOutConnections();
                try {
                    // The pause, 50 by default, throttles the loop between passes.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    log.info("Interrupted - Stopping IOHandler thread");
                    // An interrupt ends the thread at once, whether or not shutdown was requested.
                    return;
                }
            }
        }
    }
}
