/*
 * Implements every IClientConnectionListener callback with an empty body, so a listener can extend
 * it and override only the events it handles.
 */
package de.fraunhofer.ipsi.agilo.server.sender;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;

/**
 * Adapter implementation of <code>IClientConnectionListener</code>.
 * 
 */
public class ClientConnectionAdapter implements IClientConnectionListener {
	
	public void connectionAdded(String connectionID) {
	}
	
	public void connectionRemoved(IConnection connection) {
	}
	
	public void clientRegistered(String connectionID, String scope, String key) {
	}
	
	public void clientDeregistered(String connectionID, String scope, String key) {
	}
	
}
