package de.fraunhofer.ipsi.util;

import java.util.Collection;

/**
 * An environment maps keys to values.
 * <br>
 */
public interface Environment<K, V> extends Cloneable {
    
	/**
	 * Checks whether this environment contains an entry for key <code>k</code>.
	 * @param k The key to check.
	 * @return <code>true</code> iff this environment contains an entry for <code>k</code>.
	 */
	public boolean contains(K k);
	
	/**
	 * Declares a value for key <code>k</code>. The meaning of this
	 * method depends on the implementation. Possible meanings are:
	 * <ul>
	 *   <li> Define a new pair: the new pair shadows old pairs with same key.
	 *   <li> Replace existing definitions.
	 * </ul>
	 * @param k The key.
	 * @param v The value.
	 */
	public void declare(K k, V v);
	
	/**
	 * Returns a collection of keys for this environment.
	 * @return A collection of keys for this environment.
	 */
	public Collection<K> keys();
	
	/**
	 * Lookup the value for a given key.
	 * @param k The key.
	 * @return The value for key <code>k</code>. Returns <code>null</code> iff no
	 *         value for key <code>k</code> exists.
	 */
	public V lookup(K k);
	
	/**
	 * Removes an pair with key <code>k</code> from this environment. 
	 * @param k The key.
	 */
	public void remove(K k);
	
	/**
	 * Clones this environment.
	 * @return A clone of this environment.
	 */
	public Object clone();  
}
