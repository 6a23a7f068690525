package de.fraunhofer.ipsi.agilo.client.main;

import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

/**
 * Settings of a client. They are read from the system properties on every call, because server
 * discovery loads the server's properties into them after the client was created.
 */
public class ClientProperties {

	public static final String SERVER_NAME = "fenvenix.server.name";
	public static final String SERVER_PORT = "fenvenix.server.port";
	public static final String CONNECTION_IN_BUFFER_SIZE = "fenvenix.client.connection.inBufferSize";
	public static final String CONNECTION_OUT_BUFFER_SIZE = "fenvenix.client.connection.outBufferSize";
	public static final String CONNECTION_PING_TIMEOUT = "fenvenix.client.connection.pingTimeout";
	public static final String CONNECTION_SEND_INTERVAL = "fenvenix.client.connection.sendInterval";
	public static final String CONNECTION_GC_INTERVAL = "fenvenix.client.connection.gcInterval";
	public static final String CONNECTION_IO_SLEEP_TIME = "fenvenix.client.connection.ioSleepTime";
	public static final String CONNECTION_RECONNECT_WAIT = "fenvenix.client.connection.reconnectWait";
	public static final String LOOK_AND_FEEL_CLASS_NAME = "fenvenix.client.lookAndFeel.className";
	public static final String LOOK_AND_FEEL_CONFIG_URL = "fenvenix.client.lookAndFeel.configURL";

	/** The port of the server's NIO acceptor in the shipped configuration */
	public static final int DEFAULT_SERVER_PORT = 4711;

	/**
	 * @return the server to connect to, or null if none is set
	 */
	public String getServerName() {
		return SystemProperties.getProperty(SERVER_NAME, null);
	}

	public int getServerPort() {
		return SystemProperties.getIntProperty(SERVER_PORT, DEFAULT_SERVER_PORT);
	}

	public int getConnectionInBufferSize() {
		return SystemProperties.getIntProperty(CONNECTION_IN_BUFFER_SIZE, 32768);
	}

	public int getConnectionOutBufferSize() {
		return SystemProperties.getIntProperty(CONNECTION_OUT_BUFFER_SIZE, 32768);
	}

	public int getConnectionPingTimeout() {
		return SystemProperties.getIntProperty(CONNECTION_PING_TIMEOUT, 6000);
	}

	public int getConnectionSendInterval() {
		return SystemProperties.getIntProperty(CONNECTION_SEND_INTERVAL, 3000);
	}

	/**
	 * @return number of writes after which a garbage collection is invoked (0 = never)
	 */
	public int getConnectionGCInterval() {
		return SystemProperties.getIntProperty(CONNECTION_GC_INTERVAL, 0);
	}

	public int getConnectionIOSleepTime() {
		return SystemProperties.getIntProperty(CONNECTION_IO_SLEEP_TIME, 50);
	}

	public int getConnectionReconnectWait() {
		return SystemProperties.getIntProperty(CONNECTION_RECONNECT_WAIT, 2000);
	}

	/**
	 * @return the class name of the look and feel ("system" for the platform's), or null to keep
	 *         the current one
	 */
	public String getLookAndFeelClassName() {
		return SystemProperties.getProperty(LOOK_AND_FEEL_CLASS_NAME, null);
	}

	/**
	 * @return the URL of a theme file, or null for none
	 */
	public String getLookAndFeelConfigURL() {
		return SystemProperties.getProperty(LOOK_AND_FEEL_CONFIG_URL, null);
	}
}
