package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractPingNIOConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.license.LicenseInvalidMessage;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.marshalling.MarshallingException;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.license.ILicenseManager;
import de.fraunhofer.ipsi.agilo.server.license.InvalidLicenseException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The NIOConnectionToClient represents the NIO-based
 * connection from the server to the client.
 */
public class NIOConnectionToClient
   extends AbstractPingNIOConnection implements IConnectionToClient {

	private static final ILogger log = LogFactory.getLogger(NIOConnectionToClient.class);

	private String remoteHost;
	
	private String remoteIP;
	
	private int remotePort;
	
	/**
	 * Whether the license has already been checked on an incoming message.
	 */
	private boolean licenseChecked;
	
	protected NIOConnectionToClient(SocketChannel channel, IMarshaller marshaller) {
		super(channel, marshaller);
		setID(ConnectionIDFactory.createID());
	}


	/**
	 * Returns the hostname of the client.
	 * @return Hostname of the client.
	 */
	public String getRemoteHost() {
		return remoteHost;
	}
	
	/**
	 * Set the hostname of the client.
	 * @param remoteHost Hostname of the client.
	 */
	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}
	
	/**
	 * Returns the IP of the client.
	 * @return IP of the client.
	 */
	public String getRemoteIP() {
		return remoteIP;
	}
	
	/**
	 * Set the IP of the client.
	 * @param remoteIP IP of the client.
	 */	
	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	
	public int getRemotePort() {
		return remotePort;
	}
	
	
	public void setRemotePort(int remotePort) {
		if (remotePort <= 0 || remotePort > 65535) {
			throw new IllegalArgumentException(
				"Port out of range (needs to be in the range ]0,...65535] but was " + remotePort);
		}
		
		this.remotePort = remotePort;
	}

	/**
	 * This method is used as a callback method by TempConnectionToClient when 
	 * the client wants to reconnect (reusing a connection from the ClientRegistry). 
	 * The socket channel of the temp client connection is put in place of the old
	 * (gone) socket channel of the old (lost) connection.
	 * 
	 * @param channel New channel.
	 */
	protected void setChannel(SocketChannel channel)	{
		boolean reused = this.channel != null;
		super.setChannel(channel);

		if (reused) {
			log.info("Reusing connection - Deleting partly sent/received messages");
			deleteMessageFragments();
		}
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
	
	/**
	 * Sending a message on the server side
	 * and wait for the response is not allowed.
	 * 
	 * @param msg Message.
	 * @return Never returns normally.
	 * @throws UnsupportedOperationException Always.
	 */
	public IRequestResponseMessage sendRequestAndWait(IRequestResponseMessage msg) throws InterruptedException {
		throw new UnsupportedOperationException("Synchronous message sending not allowed on server-side");
	}
	
	/**
	 * Checks on the connection timeout before 
	 * the real write operation is performed
	 * by the super class.
	 * 
	 * @param out ByteBuffer to write to the client
	 * 
	 * @throws IOException
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#performWrite(java.nio.ByteBuffer)
	 */
	public long performWrite(ByteBuffer out) throws IOException {
		// Refuse to write if timed out
		if (isTimedOut()) {
			// TODO Create specific exception
			throw new IOException("Connection timed out");
		}
		
		return super.performWrite(out);
	}

	/**
	 * Checks on the connection timeout before 
	 * the real read operation is performed
	 * by the super class.
	 * 
	 * @param in ByteBuffer to read from client
	 * 
	 * @throws IOException
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#performRead(java.nio.ByteBuffer)
	 */
	public void performRead(ByteBuffer in) throws IOException {
		// Refuse to read if timed out
		if (isTimedOut()) {
			// TODO Create specific exception
			throw new IOException("Connection timed out");
		}
		super.performRead(in);
	}
	
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.AbstractNIOConnection#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
	 */
	protected void messageReceived(IMessage message) throws InterruptedException {
	   // Check the license on the first incoming message (if no stop server message)
	   if (!licenseChecked && !"de.fraunhofer.ipsi.agilo.shutdown.common.StopServerMessage".equals(message.getClass().getName())) {
	      checkLicense();
		    licenseChecked = true;
	   }
	   super.messageReceived(message);
	}

   private void checkLicense() {
      log.info("############## Checking license");
      try {
         ILicenseManager licenseMgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
         licenseMgr.checkLicense();
      }
      catch (NoSuchModuleException e) {
         log.error("Server configuration error: No LicenseManager module registered");
      }
      catch (InvalidLicenseException e) {
         log.error("License is not valid (sending LicenseInvalidMessage to client: " + e.getMessage());
         sendMessage(new LicenseInvalidMessage(e.getMessage()));
      }
   }

   /**
	 * Called by the temporary connection to finish
	 * the connection handshake.
	 *  
	 * @param clientLastMessageReceivedID Client message ID 
	 * 			that is now stored in this connection (which is now part of the ServerRegistry)
	 */
	synchronized void sendConnectResponse(long clientLastMessageReceivedID) {
		rewindOutBuffer(clientLastMessageReceivedID + 1);
		writeConnectResponse();
		log.debug("ConnectResponse sent");
		// The client is expected to send from now on, so a client that stays silent times out
		restartCountdown();
	}
	
	/**
	 * Directly write a ConnectResponse to the socket channel.
	 * This call is possible now that the establishment handshake is done and the
	 * channel is non-blocking.
	 */
	private void writeConnectResponse() {
		try {
			ConnectResponse connectResponse = new ConnectResponse(getLastReceivedID());
			setMessageID(connectResponse);
			// For debugging
			setConnectionIDIfAvailable(connectResponse);
			byte[] connectResponseMarshalled = getMarshaller().marshal(connectResponse);
			ByteBuffer out = ByteBuffer.wrap(connectResponseMarshalled);
			// OK to write to channel directly, because of non-blocking mode 
			// and blocking establishment handshake
			int bytesWritten = 0;
			while (bytesWritten < connectResponseMarshalled.length) {
				// Assume that if we only send the small ConnectResponse, it will fit into the out buffer
				// (otherwise we would need to write on each iteration but then again we would trigger 
				// our own "reconnect" and be back at step 1)
				int justWritten = channel.write(out);
				log.trace("Bytes written of ConnectResponse: " + justWritten);
				bytesWritten += justWritten;
			}
			Assert.isTrue(bytesWritten == connectResponseMarshalled.length);
			log.debug("ConnectResponse written: " + connectResponse);
			// Need to notifiy connection listeners ourselfs as we are not using
			// asyncWrite()
			bytesWritten(connectResponseMarshalled.length, 1);
		}
		catch (MarshallingException e) {
			log.fatal("Failed to marshal ConnectResponse", e);
		}
		catch (IOException e) {
			// Failure: Client will retry to connect later
			log.fatal("Failed to write ConnectResponse to socket channel", e);
		}
	}

	/**
	 * Implementation of AbstractPingNIOConnection's hook method.
	 */
	protected void timedOut() {
		// Don't mask a normal disconnect
		if (getStatus() != ConnectionStatus.DISCONNECTED) {
			setStatus(ConnectionStatus.TIMED_OUT);
		}
	}

	
	private boolean isTimedOut() {
		return getStatus() == ConnectionStatus.TIMED_OUT;
	}
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.connection.IConnection#logoff(int)
	 */
	public void logoff(int waitTimeout) {
		throw new UnsupportedOperationException("Not allowed to logoff on server side");
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "NIOConnectionToClient [" + getID() + "] " + remoteHost;
	}

}
