package de.fraunhofer.ipsi.agilo.client.connection;

import de.fraunhofer.ipsi.agilo.client.message.ClientMessageHandler;
import de.fraunhofer.ipsi.agilo.client.module.IClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.connection.AbstractPingNIOConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectRequest;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogContext;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.logging.LogThread;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.marshalling.MarshallingException;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;
import de.fraunhofer.ipsi.agilo.common.util.NetworkHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Connection implementation to establish a (non-blocking) connection to
 * the server. It opens a socket channel to the server and writes and
 * reads messages through it.
 */
public class NIOConnectionToServer extends AbstractPingNIOConnection {
	
    /** Log instance for this class */
    private static final ILogger log = LogFactory.getLogger(NIOConnectionToServer.class);

	/** The buffer for incoming messages */
	private ByteBuffer bufRead;
	/** The buffer from which messages can be written into the channel */
	private ByteBuffer bufWrite;
	private ClientIOHandler ioHandler;
	private IORestarter ioRestarter;
	/** Latch so that the module registry is only started when the first ConnectResponse has been received */
	private volatile CountDownLatch restartLatch;
	/** The server to connect to */
	private String server;
	/** The port of the server to connect to */
	private int port;
	/** The module registry that encapsulates all client modules */
	private IClientModuleRegistry registry;
	/** Number of writes since the last garbage collection */
	private int currentWriteCounter;
	private Selector selector;
	private volatile boolean restarting;	

	/** The interval in which the ClientIOHandler is looping through the performIO() */
	private int ioSleepTime = 50;
	/** The interval in which a reconnection attempt is done if not successful before */
	private int reconnectWait = 2000;
	/** Number of writes after which a garbage collection is invoked (0 = never) */
	private int gcInterval = 0;

    /**
     * @param server	Servername or IP address of server 
     * @param port		Port to connect to
     * @param registry	Registry containing modules
     * @param inBufferSize
     * @param outBufferSize
     * @param marshaller
     */
    public NIOConnectionToServer(String server, int port, IClientModuleRegistry registry, int inBufferSize, int outBufferSize, IMarshaller marshaller) {
    	super(marshaller);
    	
    	// Both buffers are fixed-size and allocated once here, so a size of zero would leave no
    	// room for any data.
    	if(inBufferSize < 1 || outBufferSize < 1) {
    		throw new IllegalArgumentException("Buffer size must be of size one or larger");
    	}
		this.server = server;
		this.port = port;
    	this.registry = registry;
		bufRead = ByteBuffer.allocateDirect(inBufferSize);
		bufWrite = ByteBuffer.allocateDirect(outBufferSize);		
		
		log.trace("Size of Buffer for incoming messages set to " + inBufferSize + " bytes");
		log.trace("Size of Buffer for outgoing messages set to " + outBufferSize + " bytes");
    }
	
    /*
     * (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#createMessageHandler()
     */
	protected IMessageHandler createMessageHandler() {
		return new ClientMessageHandler(true, this);
	}
	
	/**
	 * @return the interval in which the ClientIOHandler loops through performIO()
	 */
	private int getIOSleepTime() {
		return ioSleepTime;
	}

	/**
	 * Set the interval in which the ClientIOHandler loops through performIO()
	 * @param sleepTime
	 */
	public void setIOSleepTime(int sleepTime) {
		ioSleepTime = sleepTime;
		log.debug("IOSleepTime set to " + sleepTime + " ms");
	}

	/**
	 * @return	The interval in which a reconnection attempt is done if not successful before
	 */
	private int getReconnectWait() {
		return reconnectWait;
	}

	/**
	 * Set the interval in which a reconnection attempt is done if not successful before
	 * @param reconnectWait
	 */
	public void setReconnectWait(int reconnectWait) {
		this.reconnectWait = reconnectWait;
		log.debug("ReconnectWait set to " + reconnectWait + " ms");
	}

	/**
	 * @return the gcInterval
	 */
	private int getGCInterval() {
		return gcInterval;
	}

	/**
	 * @param gcInterval the gcInterval to set
	 */
	public void setGCInterval(int gcInterval) {
		// Zero or a negative value disables the collection call in bytesWritten, which only counts
		// writes while gcInterval is positive.
		if(gcInterval<=0) {
			this.gcInterval = 0;
		} else {
			this.gcInterval = gcInterval;
		}
		log.debug("GCInterval set to " + gcInterval);
	}

	/**
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#doStartup()
	 */
	public void doStartup() throws Exception {
		super.doStartup();
		
		try {
			if(selector != null) {
				selector.close();
			}
			selector = Selector.open();
			startNewIOHandlerThread();
			
			/* Not called by an IORestarter: start one to wait for the ConnectResponse and start the modules */
			if(!Thread.currentThread().getName().startsWith("IORestarter")) {
				// restart(true) skips the restarter's own shutdown and startup and only waits for
				// the ConnectResponse before starting the modules. When IORestarter calls
				// startup(), this branch is skipped so it does not spawn a second restarter.
				restart(true);
			}
		} catch(IOException e) {
			log.error("Failed to open selector");
			throw e;
		} catch(InterruptedException e) {
			log.error("Interrupted while starting connection");			
			throw e;
		}
	}
	
	private void startNewIOHandlerThread() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		ioHandler = createIOHandlerThread(latch);
		log.debug("Creating and starting new IOHandler thread: " + System.identityHashCode(ioHandler));
		ioHandler.start();

		/* Make sure IOHandler is running before doStartup() returns */
		latch.acquire();		
	}
	
	/**
	 * Creates and returns a (new) client IO handler.
	 * @param countDown latch released once the IO handler thread runs
	 * @return returns a newly created client IO handler instance
	 */
	private ClientIOHandler createIOHandlerThread(CountDownLatch countDown) {
		return new ClientIOHandler(countDown);
	}	
	
	/**
	 * @param waitTimeout
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractConnection#logoff(int)
	 */
	public void logoff(int waitTimeout) {
		if(isRestarting()) {
			log.debug("Connection is currently restarting - Shutting down connection");
			// A logoff during a restart first stops the restarter. Otherwise the restarter could
			// bring the connection back up after the logoff.
			shutdown();
		}
		super.logoff(waitTimeout);
	}
	
	/**
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#doShutdown()
	 */
	protected void doShutdown() {
		super.doShutdown();
		
		// The name prefix is how a restart is told apart from a real shutdown. On a restart the
		// registry keeps running, so modules survive a reconnect to the same server-side
		// connection.
		if(!Thread.currentThread().getName().startsWith("IORestarter")) /* External shutdown call */ {
			log.debug("External shutdown (called by thread " + Thread.currentThread() + ")");

			/* Stop IO restarter thread if necessary */
			stopIORestarterThread();
			
			/* Modules will be started (again) by the IORestarter thread */
			log.debug("External shutdown - Shutting down modules");
			registry.shutdown();			
		} else {
			log.debug("Internal shutdown (called by IORestarter thread)");
		}

		/* Stop IO handler thread */
		stopIOHandlerThread();
	}
	
	/**
	 * This methods interrupts the IO Restarter thread if necessary. This operation might be
	 * necessary because if a connection is lost repeatedly, new IO restarter threads are started
	 * but never stopped if nobody calls shutdown(). Whenever shutdown() is called, the restarter
	 * thread must be stopped by this call.
	 */
	private void stopIORestarterThread() {
		if(ioRestarter != null && ioRestarter.isAlive()) {
			final String restarterName = ioRestarter.getName();
			log.trace("Interrupting " + restarterName + " thread");
			ioRestarter.interrupt();
			log.debug(restarterName + " thread interrupted - waiting for it to die");
			try {
				ioRestarter.join();
				log.debug(restarterName + " thread died");
			} catch(InterruptedException e) {
				log.warn("Thread interrupted while waiting for " + restarterName + " thread to die", e);
			}
			log.info(restarterName + " thread finished");
		} else {
			log.debug("IO(Re)starter is null or not running - Ignoring");
		}
		
		// This is cleared even when no restarter was running, so an external shutdown always
		// leaves the connection marked as not restarting.
		restarting = false;
	}
	
	/**
	 * Interrupt the IOHandler thread of the connection.
	 */
	private void stopIOHandlerThread() {
		if(ioHandler != null) {
			/* Wakeup select() call of IO Handler thread */
			log.trace("Waking up selector");
			selector.wakeup();
			log.trace("Selector woken up - interrupting IOHandler thread");
							
			/* Now the IO Handler thread can be interrupted in order to stop processing IO */
			ioHandler.interrupt();					
			log.trace("IOHandler thread interrupted - waiting for it to die");
							
			/* Wait for IO Handler thread to die */
			try {
				ioHandler.join();
				log.debug("IOHandler thread died");
			} catch(InterruptedException e) {
				log.warn("Thread interrupted while waiting for IOHandler thread to die", e);
			}
		} else {
			log.debug("IOHandler is null [or not running] - Ignoring");
		}
		log.info("IOHandler thread finished: " + System.identityHashCode(ioHandler));		
	}
	
	public boolean isProcessingIO() {
		// This is only valid after doStartup has created the handler; before that ioHandler is
		// null.
		return ioHandler.isAlive();
	}
	
	public boolean isRestarting() {
		return restarting;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractConnection#timedOut()
	 */
	protected void timedOut() {
		log.info("Connection timed out - Restarting it");
		restart(false);
	}
	
	/**
	 * This method restarts the connection asynchronously. It stops a running IO restarter
	 * thread and starts a new one, which restarts the connection and stops and starts
	 * the client modules as necessary.
	 */
	protected void restart(boolean isConnectionStartup) {
		/* Needed because connection might be restarted twice due to shutdown requests */
		stopIORestarterThread();
		
		// This is set before the new restarter starts, so a logoff arriving in between still sees
		// the restart and shuts the connection down.
		restarting = true;
		
		// Each restart gets a fresh latch, which processConnectResponse releases. It must exist
		// before the restarter starts and before the handler can receive a response.
		restartLatch = new CountDownLatch(1);
		log.debug("Restarting connection asynchronously");
		ioRestarter = new IORestarter(isConnectionStartup);
		ioRestarter.start();
	}
	
	/**
	 * Send a ConnectRequest to the server synchronously
	 */
	private void writeConnectRequest() {
		try {
			final Socket socket = channel.socket();
			final InetAddress ia = socket.getLocalAddress();
			
			String hostName = NetworkHelper.getLocalHostName();
			if(hostName == null) {
				log.debug("Local host name could not be determined - performing lookup...");
				hostName = ia.getHostName();
				if(hostName == null) {
					log.debug("Lookup of local host name failed - using IP address as host name");
					hostName = ia.getHostAddress();
				}
			}
			
			/* Create a ConnectRequest and fill in necessary (IP) information */
			final ConnectRequest request = new ConnectRequest(getID(), getLastReceivedID(), hostName);
			request.setClientIPAddress(ia.getHostAddress());
			request.setClientPort(socket.getLocalPort());
			setMessageID(request);
			setConnectionIDIfAvailable(request);
			
			/* Marshal message into byte[] */
			byte[] content = getMarshaller().marshal(request);
			/* Create buffer for message content */
			ByteBuffer buf = ByteBuffer.wrap(content);
			 /* Write ConnectRequest synchronously */
			int bytesWritten = 0;
			log.trace("Writing ConnectRequest");
			// The channel is non-blocking, so a write may take only part of the buffer or nothing.
			// This loop keeps retrying without sleeping until every byte is sent.
			while(bytesWritten < content.length) {
				final int len = channel.write(buf);
				log.trace("Bytes written of ConnectRequest: " + len);
				bytesWritten += len;
			}
			Assert.isTrue(bytesWritten == content.length);
			log.debug("ConnectRequest written: " + request);
			
			// The whole request counts as one message, so it also advances the GC write counter.
			bytesWritten(content.length, 1);			
		} catch(MarshallingException e) {
			log.warn(e.getMessage(), e);
		} catch(IOException e) {
			log.warn(e.getMessage(), e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#performWrite(java.nio.ByteBuffer)
	 */
	public synchronized long performWrite(ByteBuffer bufWrite) throws IOException {
		/* Only allow outgoing message in REGISTERED/LOGGING_OFF state, but not in CONNECTED */
		if(getStatus() != ConnectionStatus.REGISTERED && getStatus() != ConnectionStatus.LOGGING_OFF) {
			log.trace("Not allowed to write messages (not REGISTERED but " + getStatus() + ")");
			return 0;
		} else {
			return super.performWrite(bufWrite);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#bytesWritten(long, int)
	 */
	protected void bytesWritten(long bytesWritten, int msgCount) {
		super.bytesWritten(bytesWritten, msgCount);

		if(getGCInterval() > 0) {
			currentWriteCounter++;
			// With gcInterval 3, collection runs on the 3rd, 6th, 9th write, and so on. The
			// counter is reset to 0 each time, so it never overflows.
			if(currentWriteCounter % getGCInterval() == 0) {
				currentWriteCounter = 0;
				SystemHelper.invokeGC();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractConnection#getForbiddenSynchMessageThreadNames()
	 */
	protected List getForbiddenSynchMessageThreadNames() {
		// The IO handler thread is the one that reads responses. A synchronous send that waits for
		// a response on that thread could never be answered.
		return Arrays.asList(new String[] {"ResponseRouter", ClientIOHandler.IO_HANDLER_NAME});
	}

	/*
	 * (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractConnection#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
	 */
	protected void messageReceived(IMessage message) throws InterruptedException {
		Assert.isTrue(message.getConnectionID() != null, "ConnectionID of a message must not be null");
		
        if(message instanceof ConnectResponse) {
            processConnectResponse((ConnectResponse)message);
        } else {
            super.messageReceived(message);
        }
	}
	
	/**
	 * Wakeup the IO restarter thread (waiting for the ConnectResponse) and restart
	 * all client modules if necessary
	 * @param response
	 */
	private void processConnectResponse(ConnectResponse response) throws InterruptedException {
		Assert.isTrue(getStatus() == ConnectionStatus.CONNECTED);
		
		final long lastReceivedMessageID = response.getLastReceivedMessageID();
		log.info("Server accepted connection. LastMessageReceived = " + lastReceivedMessageID);
		
		/* Delete all messages from out-buffer that have been received by the server successfully */
		if(lastReceivedMessageID >= 0) {
			// If the server confirms ID 41, messages up to 41 are dropped and resending starts at
			// 42. A negative value means the server has received nothing, so nothing is dropped.
			rewindOutBuffer(lastReceivedMessageID + 1);
		}
		
		final String oldConnectionID = getID();
		final String newConnID = response.getConnectionID();
		/* Set new connectionID */
		if(!newConnID.equals(oldConnectionID)) {
			setID(newConnID);
		}
		
		/* Mark connection as 'registered' and let performWrite send (queued) messages */
		setStatus(ConnectionStatus.REGISTERED);

		/* Set restartState accordingly and open restartLatch */
		Assert.isTrue(ioRestarter != null);
		// The old ID was read before setID above; after that call it would always equal the new
		// ID.
		if(oldConnectionID == null) {
			ioRestarter.setRestartState(IORestarter.FIRST_CONNECT);
		} else if(oldConnectionID.equals(newConnID)) {
			ioRestarter.setRestartState(IORestarter.SAME_SERVER_CONNECTION);
		} else {
			ioRestarter.setRestartState(IORestarter.NEW_SERVER_CONNECTION);
		}
		// The state is set before the release, so the restarter never reads the initial -1 after
		// acquiring the latch.
		restartLatch.release();
	}
	
	/**
	 * Thread that connects, performs the handshake and then loops over select, read and write
	 * until stopped or failed. A new instance is created on every startup.
	 */
	private class ClientIOHandler extends LogThread {

		/** The IO Handler thread name */
		public static final String IO_HANDLER_NAME = "IOHandler";

		private CountDownLatch latch;
		
		public ClientIOHandler(CountDownLatch latch) {
			super(IO_HANDLER_NAME);
			this.latch = latch;
		}
		
		/*
		 * (non-Javadoc)
		 * @see de.fraunhofer.ipsi.agilo.common.logging.LogThread#doRun()
		 */
		protected void doRun() {
			// The latch is released before connecting, so startup returns without waiting for the
			// server to be reachable.
			latch.release();
			
			/* Connect to server (blocking) or return if interrupted while trying */
			try {
				establishConnection();
			} catch(InterruptedException e) {
				log.info("### IOHandler thread interrupted (while connecting) - Stopping IOHandler thread");
				return;
			}
			
			/*
			 * If a shutdown is requested, the IO Handler returns immediately. No other checks are
			 * done whether the shutdown request was called by Thread.interrupt() or whatever.
			 */
			if(isStopping()) {
				log.debug("### Shutdown requested (after establishConnection) - returning");
				return;
			}
			
			Assert.isTrue(channel != null);
			try {
				// Write interest is always registered, so select usually returns at once. The loop
				// is paced by the ioSleepTime sleep, not by select.
				channel.register(selector, SelectionKey.OP_READ|SelectionKey.OP_WRITE);	
			} catch(ClosedChannelException e) { /* Just in case the channel is closed unexpectedly */
				log.info("### Channel is closed - Stopping IOHandler thread");
				return;
			}
			
			log.info("Connected to server " + server + ":" + port);
			// From this point performWrite still refuses queued messages until the ConnectResponse
			// switches the status to REGISTERED.
			setStatus(ConnectionStatus.CONNECTED);
			
			/* Send ConnectRequest; the ConnectResponse arrives through performIO() */
			LogContext.push("HS ");
			deleteMessageFragments();
			writeConnectRequest();
			restartCountdown();
			LogContext.pop();
			
			/* Start performing IO until an exception occurs or the thread is stopped */
			try {
				performIO();
			} catch(ClosedSelectorException e) {
				/* Occurs, when selector is woken up and select() throws the exception above */
				log.info("SHUTDOWN: ### Selector closed - Shutting down IOHandler thread");
			} catch(ClosedByInterruptException e) {
				/* This exception happens when an operation is performed on an interrupted FileChannel/SocketChannel */
				log.info("SHUTDOWN: ### IOHandler thread interrupted (during IO operation) - Shutting down");
			} catch(CancelledKeyException e) {
				/* This exception is thrown when a cancelled SelectionKey is tried to be used */
				log.info("SHUTDOWN: ### Key cancelled - Shutting down");
			} catch(IOException e) {
				log.warn("### IOException - Shutting down IOHandler and starting new one: " + e.getMessage());
				// The restart must run on another thread, because the restarter's shutdown joins
				// this IO handler thread. This thread returns right after this call.
				restart(false);
			} catch(Throwable t){
				log.warn("### Throwable occurred - Shutting down IOHandler and starting new one: " + t.getMessage(), t);
				restart(false);
			}
		}

		/**
		 * Repeatedly try to connect to the server. If this method is interrupted,
		 * the thread is returned.
		 * @throws InterruptedException thrown if internal interrupt takes place
		 */
		private void establishConnection() throws InterruptedException {
			boolean finished = false;
			
			/* Connect to server or interrupt this method if requested */
			while(!finished) {
				if(isStopping()) {
					return;
				}
			
				/* Try to connect to server - if refused, try it again */			
				log.debug("Trying to connect to server " + server + ":" + port);
				try {
					channel = SocketChannel.open();
					channel.configureBlocking(false);
					final InetSocketAddress addr = new InetSocketAddress(server, port);
					if(addr.isUnresolved()) {
						throw new IOException("Server address could not be resolved: " + server);
					}
					// connect() may complete immediately, for example to a local host. Otherwise
					// finishConnect is polled every 50 ms, and only an IOException or an interrupt
					// ends the polling.
					finished = channel.connect(addr);
				
					while(!finished) {
						/* Connection not completed yet - Try again after a short sleep */
						Thread.sleep(50);
						finished = channel.finishConnect();
					}
				} catch(IOException e) {
					log.trace("Failed to connect - Trying again after a while");
					// The channel field is reset to null, so a failed attempt never leaves a
					// half-open channel behind for register or close.
					cleanupUnusedChannel();
					
					if(isStopping()) {
						return;
					}
					
					/* Connection attempt failed - Try again after some time */
					Thread.sleep(getRandomizedReconnectWait());	
				}
			}
		}

		/**
		 * Closes the channel of a failed connection attempt and resets it to null,
		 * so it is not used again later.
		 */
		private void cleanupUnusedChannel() {
			try {
				channel.close();
			} catch(IOException e) {
				log.debug("Failed to close unused channel - Ignoring");
			} catch(NullPointerException e) {
				log.debug("Unused channel is null - Ignoring");
			} finally {
				channel = null;
			} 
		}
		
		private long getRandomizedReconnectWait() {
			// With reconnectWait 2000, the wait falls between 2000 ms and just under 4000 ms.
			return (long)(getReconnectWait() + Math.random() * getReconnectWait());
		}
		
		protected void performIO() throws IOException {			
			while(!isStopping()) {
				/* select() called continuously because we have to process both available read and write operations */
				int numKeys;
				boolean mustProcess;
				try {
					numKeys = selector.select();
					mustProcess = numKeys >= 0;
				} catch(NullPointerException e) {
					log.warn("Selector is null - Restarting performIO cycle");
					continue;
				}
				Assert.isTrue(mustProcess, "Number of SelectionKeys less than zero: " + numKeys);
				
				if(isStopping()) {
					return;
				}

				/* Process the selected key: read incoming and write outgoing messages */
				final Set set = selector.selectedKeys();
				// A wakeup with no ready key that is not a stop request is treated as an IO
				// failure and leads to a restart.
				if(set == null || set.isEmpty()) {
					throw new IOException("SelectedKeys set is null or empty");
				}

				// Only one channel is ever registered with this selector, so the first key is the
				// only one.
				final SelectionKey key = (SelectionKey)set.iterator().next();
				Assert.isTrue(key.channel() == channel);
				
				if(key.isReadable()) {
					try {
						LogContext.push("IN ");
						performRead(bufRead);
					} finally {
						LogContext.pop();
					}
				}
				/* SelectionKey must be rechecked - might have been cancelled
				 * but still be present in keyset from previous test). Also
				 * the MessageHandler might call a close() method (abort) that
				 * cancels the key.
				 */
				if(key.isWritable()) {
					try {
						LogContext.push("OUT");
						performWrite(bufWrite);
					} finally {
						LogContext.pop();
					}
				}

				// The key must be removed, otherwise the selected set keeps it and later selects
				// would not report it afresh.
				set.remove(key);
				
				/* Sleep for a while so this thread does not take up to much CPU time */
				try {
					Thread.sleep(getIOSleepTime());
				} catch(InterruptedException e) {
					// The interrupt flag is restored so the next select returns at once and
					// channel operations can end the loop with ClosedByInterruptException.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * This thread restarts the client modules if necessary.
	 * It runs directly after the first successful connection is
	 * established or when the connection is sees as broken.
	 * If modules are restarted and the client was connected to 
	 * a new server-side connection before, this thread asks all
	 * threads waiting for a message response to abort their wait.
	 */
	protected class IORestarter extends LogThread {
		/**
		 * restartState stays -1 until processConnectResponse sets one of these values.
		 */
		private static final int FIRST_CONNECT = 0;
		private static final int SAME_SERVER_CONNECTION = 1;
		private static final int NEW_SERVER_CONNECTION = 2;
		
		private volatile int restartState;		
		private boolean isConnectionStartup;
		
		public IORestarter(boolean isConnectionStartup) {
			super("IORestarter");
			// The "IORestarter" prefix is what doStartup and doShutdown test to detect calls from
			// this thread, so it must be kept.
			setName(getName() + "-" + System.identityHashCode(this));
			this.restartState = -1;
			this.isConnectionStartup = isConnectionStartup;
		}

		public void setRestartState(int restartState) {
			Assert.isTrue(restartState >= FIRST_CONNECT && restartState <= NEW_SERVER_CONNECTION);
			this.restartState = restartState;
		}
		
		/*
		 * This thread waits for the ConnectResponse to arrive. Depending on the received server side
		 * connection, the client modules are only started or stopped and started again. After the 
		 * modules are (re)started, the IORestarter thread terminates.
		 * 
		 * (non-Javadoc)
		 * @see de.fraunhofer.ipsi.agilo.common.logging.LogThread#doRun()
		 */
		protected void doRun() {
			log.debug(getName() + " thread started: " + System.identityHashCode(this));
			if(isStopping()) {
				log.debug("Shutting down connection anyway - Nothing to do");
				restarting = false;				
				return;
			}

			if(!isConnectionStartup) {
				log.info("Restarter -> Shutting down connection");
				// A shutdown on this thread stops only the IO handler; the registry stays up until
				// the new state is known.
				shutdown();
			}
			
			if(isStopping()) {
				log.debug("Shutting down connection anyway - Nothing to do");
				restarting = false;				
				return;
			}
			
			if(!isConnectionStartup) {
				log.info("Restarter -> Starting up connection");
				try {
					// startup opens a new selector and IO handler, and no further restarter is
					// started because of the thread name.
					startup();
				} catch(Exception e) {
					log.warn("Failed to startup connection - Exiting IORestarter thread", e);
					restarting = false;
					return;
				}
			}
			
			/*
			 * Wait for the ConnectResponse to arrive before the modules are (re)started,
			 * so no messages are processed before the connection is restored.
			 */
			try {
				log.debug("Waiting for ConnectResponse before (re)starting modules (if necessary at all)");
				Assert.isTrue(isProcessingIO());
				// This blocks until a ConnectResponse arrives. If none ever comes, only
				// stopIORestarterThread's interrupt ends the wait, through the catch below.
				restartLatch.acquire();
				restartLatch = null;
				log.debug("RestartLatch acquired - (Re)starting modules if necessary");
				
				Assert.isTrue(restartState >= FIRST_CONNECT);
				switch(restartState) {
					case FIRST_CONNECT:
						firstConnect();
						break;
					case SAME_SERVER_CONNECTION:
						sameServerConnection();
						break;
					case NEW_SERVER_CONNECTION:
						newServerSideConnection();
						break;
					default:
						/* NOP */
				}
				
				log.info(getName() + " thread finished: " + System.identityHashCode(this));
				restarting = false;				
			} catch(Exception e) {
				log.warn("Failed to startup modules - Exiting IORestarter thread: " + e);
				restarting = false;				
			}
		}

		private void firstConnect() throws Exception {
			log.info("Client connected for the very first time - Starting client modules");
			log.trace("Starting ModuleRegistry");
			registry.startup();
			log.debug("ModuleRegistry startup finished");
		}
		
		private void sameServerConnection() {
			log.info("Cool - Client reconnected to the same server-side connection again");
		}
		
		private void newServerSideConnection() throws Exception {
			log.info("Client connected to new server-side connection: " + getID() + " - Restarting client modules");

			/* If Connection was connected to a new server-side connection, delete old message contents */
			reset();
			
			/* Make threads waiting for a response know that we now need a restart */
			getMessageHandler().interruptWaitingThreads();
			
			/* Registry is shutdown and started again */
			log.trace("Shutting down ModuleRegistry");
			registry.shutdown();
			log.debug("ModuleRegistry shutdown finished - now starting it again");
			registry.startup();
			log.info("ModuleRegistry startup finished");
		}
	}	
}
