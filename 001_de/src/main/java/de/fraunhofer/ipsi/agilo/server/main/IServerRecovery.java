/*
 * Server recovery contract: it reports whether recovery is enabled, restores from a named
 * simulation state file and exposes a latch.
 */
package de.fraunhofer.ipsi.agilo.server.main;

import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;

public interface IServerRecovery {

	public static final String MODULE_NAME = "PersistenceManager";
	
	/**
	 * Whether the persistence Manager is enabled
	 */
	boolean isEnabled();

	void recover(final String simulationStateFileName) throws Exception;

	CountDownLatch getLatch();

}
