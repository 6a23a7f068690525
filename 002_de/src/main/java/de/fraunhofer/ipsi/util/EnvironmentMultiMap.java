package de.fraunhofer.ipsi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An environment implementation for relations in which keys can occur multiple times. 
 * <br>
 */
public class EnvironmentMultiMap<K, V> implements Environment<K, V> {
    
	/** Map that capture environment information. */
	protected final Map<K, List<V>> map  = new HashMap<K, List<V>>();

	/**
	 * Returns <code>true</code> iff this environment has an entry for key <code>k</code>.
	 * @see de.fraunhofer.ipsi.util.Environment#contains(java.lang.Object)
	 */
	public boolean contains(K k) {
		return map.containsKey(k);
	}

	/**
	 * Defines a new pair (key, value). Does not replace existing definitions.
	 * @see de.fraunhofer.ipsi.util.Environment#declare(java.lang.Object, java.lang.Object)
	 */
	public void declare(K k, V v) {
		// Each list keeps declaration order; its last element shadows the earlier ones and is the
		// first one removed, like nested scopes.
		List<V> list = map.get(k);
		if (list == null) {
			list = new ArrayList<V>();
			list.add(v);
			map.put(k, list);
		} else {
			list.add(v);
		}
	}

	/**
	 * Returns a collection of all keys defined in this environment.
	 * @see de.fraunhofer.ipsi.util.Environment#keys()
	 */
	public Collection<K> keys() {
		return map.keySet();
	}

	/**
	 * Returns the value defined most recently for key <code>k</code>.
	 * @see de.fraunhofer.ipsi.util.Environment#lookup(java.lang.Object)
	 */
	public V lookup(K k) {
		V result = null;
		List<V> list = map.get(k);
		if (list != null) {
			// A stored list always holds at least one element, so size()-1 is never negative.
			result = list.get(list.size()-1);
		}
		return result;
	}

	/**
	 * Removes the most recently defined pair with key <code>k</code> from this environment.
	 * @see de.fraunhofer.ipsi.util.Environment#remove(java.lang.Object)
	 */
	public void remove(K k) {
		List<V> list = map.get(k);
		if (list != null) {
			// Dropping the key at size one keeps the rule that no key maps to an empty list, so
			// contains stays accurate.
			if (list.size() == 1) {
				// last remaining entry in list is removed:
				map.remove(k);
			} else {
				// remove last element of list:
				list.remove(list.size()-1);
			}
		}
	}
	
	/**
	 * Returns content of this environment as (formatted) string.
	 * @return Content of this environment as (formatted) string.
	 */
	public String toString() {
		return map.toString();
	}
	
	/**
	 * Makes a deep copy of this environment.
	 * @see de.fraunhofer.ipsi.util.Environment#clone()
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		// Each list is copied, so shadowing or removing in the copy does not affect this
		// environment.
		EnvironmentMultiMap result = new EnvironmentMultiMap();
		for(K k: map.keySet()) {
			result.map.put(k, new ArrayList<V>(map.get(k)));
		}
		return result;
	}

}
