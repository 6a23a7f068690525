package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;

/**
 * Server-side connection to a remote client.
 */
public interface IConnectionToClient extends IConnection {

	/**
	 * Get the host of the remote client
	 */
	public String getRemoteHost();

	/**
	 * Get the IP address of the remote client
	 */
	public String getRemoteIP();

	/**
	 * Returns the remote port
	 * 
	 * @return remote port
	 */
	public int getRemotePort();

}
