package de.fraunhofer.ipsi.util;

/**
 * Bidirected environment. This kind of environment stores key-value pairs and
 * provides methods for lookup and reverse lookup.
 * <br>
 */
public interface BidirectedEnvironment<K, V> extends Environment<K, V> {
    /**
     * Returns the key for the given value.
     * @param value The value.
     * @return The key for this value.
     */
	public K reverseLookup(V value);
}
