package de.fraunhofer.ipsi.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Bidirected env. Keys distinct.
 * <br>
 */
public class BidirectedEnvironmentMap<K, V> extends EnvironmentMap<K, V> implements BidirectedEnvironment<K, V> {
    
	/** Map for reverse lookup. */
	protected final Map<V, K> reverseMap = new HashMap<V, K>();

	/**
	 * Reverse-lookup.
	 * @see de.fraunhofer.ipsi.util.BidirectedEnvironment#reverseLookup(java.lang.Object)
	 */
	public K reverseLookup(V value) {
		return reverseMap.get(value);
	}
	
	/**
	 * Declares a pair (key, value). Replaces existing pair with the same key.
	 * @see de.fraunhofer.ipsi.util.EnvironmentMap#declare(java.lang.Object, java.lang.Object)
	 */
	public void declare(K key, V value) {
		removeReverse(key, map.get(key));
		super.declare(key, value);
		// When several keys share one value, the most recently declared key wins in reverse
		// lookup.
		reverseMap.put(value, key);
	}

	/**
	 * Removes the pair (key, value) from this environment.
	 * @see de.fraunhofer.ipsi.util.EnvironmentMap#remove(java.lang.Object)
	 */
	public void remove(K key) {
		// The value is read before super.remove drops the key from map; the other order would
		// leave its reverse entry behind.
		V value = map.get(key);
		removeReverse(key, value);
		super.remove(key);
	}

	/** Drops the reverse entry of value only if it still points to key. */
	private void removeReverse(K key, V value) {
		K current = reverseMap.get(value);
		if (current == null ? key == null : current.equals(key)) {
			reverseMap.remove(value);
		}
	}

	/**
	 * Makes a flat copy of this environment, i.e. creates new internal maps; the keys
	 * and values are shared. 
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		// The copy is always a plain BidirectedEnvironmentMap, even when called on a subclass.
		BidirectedEnvironmentMap result = new BidirectedEnvironmentMap();
		result.map.putAll(map);
		result.reverseMap.putAll(reverseMap);
		return result;
	}

}
