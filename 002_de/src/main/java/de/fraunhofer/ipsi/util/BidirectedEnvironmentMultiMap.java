package de.fraunhofer.ipsi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bidirected env. Keys can occur multiple times.
 * <br>
 */
public class BidirectedEnvironmentMultiMap<K, V> extends EnvironmentMultiMap<K, V> implements BidirectedEnvironment<K, V> {
    
	/** Reverse lookup map for this environment. */
	protected final Map<V, List<K>> reverseMap  = new HashMap<V, List<K>>();

	/**
	 * Lookup based on value. Returns the key of the most recently declared pair.
	 * @see de.fraunhofer.ipsi.util.BidirectedEnvironment#reverseLookup(java.lang.Object)
	 */
	public K reverseLookup(V value) {
		K result = null;
		List<K> list = reverseMap.get(value);
		if (list != null) {
			// Stored key lists are never empty, because remove drops the value at size one, so the
			// index is at least 0.
			result = list.get(list.size()-1);
		}
		return result;
	}

	/** 
	 * Declares a pair (key, value). Does not replace existing pair with the same key.
	 * @see de.fraunhofer.ipsi.util.EnvironmentMultiMap#declare(java.lang.Object, java.lang.Object)
	 */
	public void declare(K key, V value) {
		super.declare(key, value);
		List<K> list = reverseMap.get(value);
		if (list == null) {
			list = new ArrayList<K>();
			list.add(key);
			reverseMap.put(value, list);
		} else {
			list.add(key);
		}		
	}

	/**
	 * Removes the pair (key, value) from this environment.
	 * @see de.fraunhofer.ipsi.util.EnvironmentMultiMap#remove(java.lang.Object)
	 */
	public void remove(K key) {
		// Reads the latest value for the key, the one super.remove pops, while it is still there.
		List<V> list = map.get(key);
		if (list != null) {
			V value = list.get(list.size()-1);
			List<K> keyList = reverseMap.get(value);
			// Removing the whole entry instead of leaving an empty list keeps reverseLookup's
			// index valid.
			if (keyList.size() == 1)
				reverseMap.remove(value);
			else
				keyList.remove(keyList.lastIndexOf(key));
		}
		super.remove(key);		
	}

	/**
	 * Makes a deep copy of this environment.
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		// Both maps get fresh lists, so declare or remove on the copy leaves this environment
		// untouched; keys and values are shared.
		BidirectedEnvironmentMultiMap result = new BidirectedEnvironmentMultiMap();
		for(K k: map.keySet()) {
			result.map.put(k, new ArrayList<V>(map.get(k)));
		}		
		for(V v: reverseMap.keySet()) {
			result.reverseMap.put(v, new ArrayList<K>(reverseMap.get(v)));
		}							
		return result;
	}

}
