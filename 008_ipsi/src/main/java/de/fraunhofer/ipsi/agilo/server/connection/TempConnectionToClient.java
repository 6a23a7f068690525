package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectRequest;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogContext;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.net.InetAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;

/**
 * This is a temporary connection to the client being
 * created by NIOServerSocket. It is used for 
 * non-blocking connection setup communication 
 * (Reading the ConnectRequest message 
 * and writing a ConnectResponse). The temp connection 
 * determines if the client wants to reconnect or to start a
 * new connection and if creates either a new connection 
 * or navigates the client connection through the 
 * ServerRegistry to return that connection.<br>
 * It accomplishes this task by re-registering with
 * the selector (the connection puts the socket channel
 * into non-blocking mode when the NIOConnection
 * is created) after taking notice of the SelectionKey
 * (for which it is created by ServerSelectorManager).
 */
public class TempConnectionToClient 
   extends AbstractNIOConnection implements IConnectionToClient {

	private static final ILogger log = LogFactory.getLogger(TempConnectionToClient.class);

	private static volatile int clientCounter = 0;
	
	/**
	 * Key to which the resulting connection
	 * is attached at the end
	 */
	private SelectionKey key;
	
	private int pingSendInterval;
	
	private int pingTimeout;

	/**
	 * Listener to forward to the NIOConnectionToClient
	 */
	private IConnectionStatusListener timeOutListener;

	public TempConnectionToClient(
		SelectionKey key, 
		SocketChannel channel, 
		int pingSendInterval, int pingTimeout,
		IMarshaller marshaller) {
		super(channel, marshaller);
		setID("Temp-" + (++clientCounter));
		this.key = key;
		this.pingSendInterval = pingSendInterval;
		this.pingTimeout = pingTimeout;
		
		setStatus(ConnectionStatus.CONNECTED);
	}
	
	public void setTimeOutListener(IConnectionStatusListener timeOutListener) {
		this.timeOutListener = timeOutListener;
	}
	
	/**
	 * Overriden from superclass because it should do
	 * nothing (See AbstractNIOConnection#shutdown()).
	 */
	protected void doShutdown() {
		// Do nothing here!
	}
	
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#doSendMessage(de.fraunhofer.ipsi.agilo.common.message.IMessage)
	 */
	public void doSendMessage(IMessage msg) {
		Assert.isTrue(msg instanceof ConnectResponse, "Only ConnectResponses allowed on a temp connection");
		super.doSendMessage(msg);
	}



	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
	 */
	protected void messageReceived(IMessage message) {
		if (!(message instanceof ConnectRequest)) {
			log.warn("Ignoring incoming message: " + message);
			return;
		}
		
		ConnectRequest connectRequest = (ConnectRequest) message;
		ClientHostInfo hostInfo = new ClientHostInfo(
			connectRequest.getClientHostName(),
			connectRequest.getClientIPAddress(),
			connectRequest.getClientPort()
			);
		
		if (connectRequest.isReconnectRequest()) {
			Assert.isTrue(connectRequest.getOldConnectionID() != null);
			
			log.debug("Client wants to reconnect to connection " + connectRequest.getOldConnectionID());
			processReconnectRequest(
				connectRequest.getOldConnectionID(), 
				connectRequest.getLastReceivedMessageID(), 
				hostInfo
			);
		}
		else {
			log.info("Client wants to connect for the first time (no reconnect)");
			processNewConnectRequest(hostInfo);
		}
	}
	
	/**
	 * Either try to reconnect to the connection that is in the ClientRegistry
	 * and contained in the ConnectRequest or handle it like a new connect
	 * 
	 * @param oldConnectionID
	 * @param lastReceivedMsgID
	 */
	private void processReconnectRequest(String oldConnectionID, long lastReceivedMsgID, ClientHostInfo hostInfo) {
		IConnection connection;
		try {
			connection = ModuleRegistry.getClientRegistry().getConnection(oldConnectionID);
		}
		catch (NoSuchConnectionException nsce) {
			log.warn("Creating new connection (Old connection " + oldConnectionID + " is gone)");
			processNewConnectRequest(hostInfo);
			return;
		}
		
		LogContext.push(oldConnectionID);
		
		// Found connection - reuse it (or leave it if it's already in the CONNECTED state)
		log.info("Reusing connection with status " + connection.getStatus().toString());
		// Downcast
		Assert.isTrue(connection instanceof NIOConnectionToClient);
		// Make oldConnection the active connection in all of the listeners
		((NIOConnectionToClient) connection).setChannel(this.channel);
		
		try {
			// Will put itself into REGISTERED state
			// if it wasn't in it
			connection.startup();
		}
		catch (Exception e) {
			log.warn("Creating new connection (Failed to start old connection " + oldConnectionID + ")");
			LogContext.pop();
			processNewConnectRequest(hostInfo);
			return;
		}
		
		setupConnection((NIOConnectionToClient) connection, lastReceivedMsgID);
		
		LogContext.pop();
	}

	/**
	 * Create a new connection, register it with the ServerRegistry
	 * and send a ConnectResponse 
	 * 
	 * @param hostInfo 
	 */
	private void processNewConnectRequest(ClientHostInfo hostInfo) {
		// Create a new connection
		Hashtable connProperties = new Hashtable();
		connProperties.put("channel", channel);
		connProperties.put("pingSendInterval", new Integer(pingSendInterval));
		connProperties.put("pingTimeout", new Integer(pingTimeout));
		hostInfo.addProperties(connProperties);

		// Always use "nio"
		IConnection connection = ConnectionFactory.createConnection("nio", connProperties, getMarshaller());
		log.debug("New connection created: " + connection);
		setupConnection((NIOConnectionToClient) connection, -1L);
	}


	/**
	 * Take the connection, add a TimeOutListener, register it with a ConnectionStatusListener 
	 * and send a ConnectResponse
	 * 
	 * @param connection
	 * @param clientLastMsgReceivedID
	 */
	private void setupConnection(NIOConnectionToClient connection, long clientLastMsgReceivedID) {
		// Attach key to connection to put it into the ServerRegistry
		this.setStatus(ConnectionStatus.CONNECTED);
		
		connection.sendConnectResponse(clientLastMsgReceivedID);
		
		// Add listener needed by this class
		if (timeOutListener != null) {
			connection.addConnectionStatusListener(timeOutListener);
		}

		key.attach(connection);
		
		// Make sure the connection goes to the REGISTERED state
		// so that it is used immediately
		connection.setStatus(ConnectionStatus.REGISTERED);

		// "Self-destruct" ;-)
		this.shutdown();
	}

	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#createMessageHandler()
	 */
	protected IMessageHandler createMessageHandler() {
		try {
			return (IMessageHandler) ModuleRegistry.lookup("MessageHandler");
		}
		catch (NoSuchModuleException nsme) {
			// Must exist!
			log.fatal("Weird: No MessageHandler module registered");
			Assert.isTrue(false, "Weird: No MessageHandler module registered");
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.IConnection#logoff(int)
	 */
	public void logoff(int waitTimeout) {
		throw new UnsupportedOperationException("Not allowed to logoff on server side");
	}
	
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.server.connection.IConnectionToClient#getRemoteHost()
	 */
	public String getRemoteHost() {
		InetAddress address = channel.socket().getInetAddress();
		return address == null ? null : address.getHostName();
	}
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.server.connection.IConnectionToClient#getRemoteIP()
	 */
	public String getRemoteIP() {
		InetAddress address = channel.socket().getInetAddress();
		return address == null ? null : address.getHostAddress();
	}

	public int getRemotePort() {
		return channel.socket().getPort();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "TempConnectionToClient [" + getID() + "]: " + channel.socket().getRemoteSocketAddress();
	}

	/**
	 * Small structure that contains the host given to us
	 * by the ConnectRequest message so we can use it to build
	 * up the connection again 
	 */
	private static final class ClientHostInfo {
		private String hostName;
		private String ipAddress;
		private int port;
		
		public ClientHostInfo(String hostName, String ipAddress, int port) {
			this.hostName = hostName;
			this.ipAddress = ipAddress;
			this.port = port;
		}
		
		public void addProperties(Hashtable properties) {
			if (hostName != null) {
				properties.put("hostName", hostName);
			}
			if (ipAddress != null) {
				properties.put("ipAddress", ipAddress);
			}
			if (port > 0 && port <= 65535) {
				properties.put("clientPort", new Integer(port));
			}
		}
	}
}
