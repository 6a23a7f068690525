package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.AbstractHttpConnection;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.HttpOutBuffer;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.license.LicenseInvalidMessage;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.DefaultTimer;
import de.fraunhofer.ipsi.agilo.server.license.ILicenseManager;
import de.fraunhofer.ipsi.agilo.server.license.InvalidLicenseException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Server-side HTTP connection to a client. Counts down the connection's time to live and removes the
 * connection from the client registry when it times out.
 */
public class HttpConnectionToClient
	extends AbstractHttpConnection
	implements IConnectionToClient {

	/** Default timeout value: 10 secs */
	public static final int DEFAULT_TIMEOUT = 10 * 1000;
	/** Default maximum response size limit: 16 KB */
	public static final int DEFAULT_MAX_RESPONSE_SIZE = 16 * 1024;

	private static final ILogger log = LogFactory.getLogger(HttpConnectionToClient.class);

	// Client connection can set the time out
	private int timeout = DEFAULT_TIMEOUT;
	private int maxResponseSize = DEFAULT_MAX_RESPONSE_SIZE;

	private CountdownTimer countdownTimer;
	private String remoteHost;
	private String remoteIP;

	// States if the license has already been checked for this connection
	private boolean licenseChecked;

	/**
	 * Creates a new instance instance with the given data.
	 *
	 * @param remoteHost
	 * @param remoteIP
	 * @param marshaller
	 */
	public HttpConnectionToClient(
		String remoteHost,
		String remoteIP,
		IMarshaller marshaller) {
		super(marshaller);
		this.remoteHost = remoteHost;
		this.remoteIP = remoteIP;
		// The ID is assigned at construction, so it is available to the registry and toString
		// before startup.
		this.setID(ConnectionIDFactory.createID());
	}

	protected void initialize() {
		super.initialize();
		// The countdown timer only exists after initialize. shutdown and performRead rely on it.
		// It runs from now on, so a connection that is never polled times out, too.
		this.countdownTimer = new CountdownTimer();
		countdownTimer.restartCountdown();
		// Status moves through CONNECTED to REGISTERED, in that order.
		setStatus(ConnectionStatus.CONNECTED);
		setStatus(ConnectionStatus.REGISTERED);
	}

	/**
	 * @return the remote host given on creation
	 */
	public String getRemoteHost() {
		return this.remoteHost;
	}

	/**
	 * @return the remote IP given on creation
	 */
	public String getRemoteIP() {
		return this.remoteIP;
	}

	/**
	 * Has no meaning and thus always returns zero.
	 */
	public int getRemotePort() {
		return 0;
	}

	/**
	 * Returns null when no MessageHandler module is registered.
	 */
	protected IMessageHandler createMessageHandler() {
		try {
			return (IMessageHandler)ModuleRegistry.lookup("MessageHandler");
		} catch (NoSuchModuleException e) {
			log.fatal("Weird: No MessageHandler module registered");
			// Not much you can do here...
			Assert.isTrue(false, "Weird: No MessageHandler module registered");
			return null;
		}
	}

	protected void doShutdown() {
		// The timer is stopped before the connection shuts down, so a pending timeout task cannot
		// remove it from the registry afterwards.
		countdownTimer.stop();
		super.doShutdown();
	}

	public void performRead(InputStream is, int contentLength) throws IOException {
		// Every read restarts the countdown. With the default 10000 ms, the connection is dropped
		// 10 s after the last read.
		countdownTimer.restartCountdown();
		super.performRead(is, contentLength);
	}

	/**
	 * Overriden for license checking as a kind of "login"
	 */
	protected void messageReceived(IMessage message) throws InterruptedException {
		// The license is checked once, on the first message that is not a stop server request
		if (!licenseChecked
			&& !"de.fraunhofer.ipsi.agilo.shutdown.common.StopServerMessage"
				.equals(message.getClass().getName())) {
			checkLicense();
			// The flag is set whatever the outcome. An invalid license is reported once, and the
			// message is still passed on.
			licenseChecked = true;
		}
		super.messageReceived(message);
	}

	private void checkLicense() {
		log.info("############## Checking license");
		try {
			ILicenseManager licenseMgr =
				(ILicenseManager)ModuleRegistry.lookup("LicenseManager");
			licenseMgr.checkLicense();
		} catch (NoSuchModuleException e) {
			// Without a LicenseManager, the connection continues unchecked.
			log.error("Server configuration error: No LicenseManager module registered");
		} catch (InvalidLicenseException e) {
			log.error(
				"License is not valid (sending LicenseInvalidMessage to client: " + e.getMessage());
			sendMessage(new LicenseInvalidMessage(e.getMessage()));
		}
	}

	/**
	 * Not supported on the server side.
	 */
	public IRequestResponseMessage sendRequestAndWait(IRequestResponseMessage request)
		throws InterruptedException {
		throw new UnsupportedOperationException(
			"Synchronous message sending not allowed on server-side");
	}

	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * Sets the timeout in milliseconds; negative values fall back to the default timeout.
	 */
	public void setTimeout(int timeout) {
		// Zero is kept as given. Because negatives never get through, Timer.schedule always
		// receives a non-negative delay.
		this.timeout = timeout < 0 ? DEFAULT_TIMEOUT : timeout;
		log.debug("Timeout set to " + timeout + " ms");
	}

	public int getMaxResponseSize() {
		return this.maxResponseSize;
	}

	public void setMaxResponseSize(int maxResponseSize) {
		this.maxResponseSize = maxResponseSize;
		log.debug("MaxResponseSize set to " + maxResponseSize + " bytes");
	}

	public void setWritePosition(long firstMessageToWrite, int index) {
		((HttpOutBuffer)getOutBuffer()).setWritePosition(firstMessageToWrite, index);
		// The waiting-message count is refreshed after the position moves, so the info reflects
		// the new position.
		getInfo().setMsgsOutWaiting(getOutBuffer().getWaitingMessagesCount());
	}

	/**
	 * Not supported on the server side.
	 */
	public void logoff(int waitTimeout) {
		throw new UnsupportedOperationException("Not allowed to logoff on server side");
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("HttpConnectionToClient [")
			.append(getID())
			.append("] ")
			.append(remoteHost);
		return sb.toString();
	}

	private class CountdownTimer {
		/**
		 * A timer shared with other users of DefaultTimer. The task runs on its thread, not the
		 * reading thread.
		 */
		private Timer timerDelegate = DefaultTimer.getDefaultTimer();
		private TimerTask countdownTimerTask;

		public void restartCountdown() {
			// A TimerTask can be scheduled only once, so each restart cancels the old task and
			// creates a new one.
			cancelTimerTask();
			countdownTimerTask = new TimerTask() {
				public void run() {
					log.info("Connection timed out: " + getID());
					// Let the ClientRegistry remove this connection
					try {
						IClientRegistry registry =
							(IClientRegistry)ModuleRegistry.lookup("ClientRegistry");
						registry.removeConnection(getID(), true);
					} catch (NoSuchModuleException e) {
						log.warn("Weird - No ClientRegistry module registered");
					}
				}
			};
			// timeout is read at each restart, so setTimeout takes effect from the next read.
			timerDelegate.schedule(countdownTimerTask, timeout);
		}

		private void cancelTimerTask() {
			if (countdownTimerTask != null) {
				countdownTimerTask.cancel();
			}
		}

		public void stop() {
			cancelTimerTask();
		}
	}

}
