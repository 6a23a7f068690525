package de.fraunhofer.ipsi.agilo.server.sender;

/**
 * Scoped key in the server sender package. See base class
 * {@link de.fraunhofer.ipsi.agilo.common.util.ScopedKey} for a detailed
 * explanation.
 * 
 */
public class ScopedKey extends de.fraunhofer.ipsi.agilo.common.util.ScopedKey {

	/**
	 * Adds no members, so equality and hashing come from the base class.
	 */
	public ScopedKey(String scope, String key) {
		super(scope, key);
	}

}
