package de.fraunhofer.ipsi.agilo.client.discover;

import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;

/**
 * Finds the server a client connects to and loads its properties into the system properties.
 */
public interface IServerDiscovery {

	void discoverServers(IStartupFeedback startupFeedback);
}
