package de.fraunhofer.ipsi.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An environment implementation for relations in which keys are distinct. 
 * <br>
 */
public class EnvironmentMap<K, V> implements Environment<K, V> {
    
	/** Environment map. */
	protected final Map<K, V> map = new HashMap<K, V>();

	/**
	 * Returns <code>true</code> iff this environment has an entry for key <code>k</code>.
	 * @see de.fraunhofer.ipsi.util.Environment#contains(java.lang.Object)
	 */
	public boolean contains(K k) {
		return map.containsKey(k);
	}

	/**
	 * Defines a new pair (key, value). Replaces existing definitions.
	 * @see de.fraunhofer.ipsi.util.Environment#declare(java.lang.Object, java.lang.Object)
	 */
	public void declare(K k, V v) {
		// HashMap accepts null keys and values; lookup then returns null both for absent keys and
		// for keys declared with null.
		map.put(k, v);
	}

	/**
	 * Returns a collection of all keys defined in this environment.
	 * @see de.fraunhofer.ipsi.util.Environment#keys()
	 */
	public Collection<K> keys() {
		// This is the live key view: removing through it changes this environment, and declare or
		// remove during iteration makes the iterator fail.
		return map.keySet();
	}

	/**
	 * Returns the value for key <code>k</code>.
	 * @see de.fraunhofer.ipsi.util.Environment#lookup(java.lang.Object)
	 */
	public V lookup(K k) {
		return map.get(k);
	}

	/**
	 * Removes the entry for key <code>k</code> from this environment.
	 * @see de.fraunhofer.ipsi.util.Environment#remove(java.lang.Object)
	 */
	public void remove(K k) {
		map.remove(k);
	}

    /**
     * Returns content of this environment as (formatted) string.
     * @return Content of this environment as (formatted) string.
     */
	public String toString() {
		return map.toString();
	}
	
	/**
	 * Makes a flat copy of this environment, i.e. creates new internal maps; the keys
	 * and values are shared. 
	 * @see de.fraunhofer.ipsi.util.Environment#clone()
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		// The copy is always a plain EnvironmentMap; subclasses override clone to copy their own
		// state.
		EnvironmentMap result = new EnvironmentMap();
		result.map.putAll(map);
		return result;
	}
}
