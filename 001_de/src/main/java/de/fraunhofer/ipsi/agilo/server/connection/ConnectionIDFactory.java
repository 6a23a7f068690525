/*
 * Hands out server-side connection IDs through a static method backed by one shared generator; the
 * class cannot be instantiated.
 */
package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.util.IDGenerator;

/**
 * Generates server-side connection IDs.
 */
class ConnectionIDFactory {

	private static final IDGenerator GENERATOR = new IDGenerator();
	
	private ConnectionIDFactory() {}
	
	static String createID() {
		return GENERATOR.generateID();
	}

}
