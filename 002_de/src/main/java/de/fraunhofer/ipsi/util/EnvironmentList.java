package de.fraunhofer.ipsi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple environment implementation based on a linear list. This
 * is best for small number of entries. More than
 * this use EnvironmentMap or EnvironmentMultiMap.
 * 
 */

public class EnvironmentList<K, V> implements Environment<K, V> {
    /**
     * The newest mapping comes first, because declare inserts at index 0. A key may occur several
     * times, and a scan from the head meets its most recent mapping first.
     */
    private final List<Entry<K, V>> list = new LinkedList<Entry<K, V>>();

    /**
     * Checks whether the environment contains a mapping for the given key
     * 
     * @param key
     *            for which the mapping is to be tested
     * @return true if for this key a mapping exists.
     */
    public boolean contains(K key) {
        boolean found = false;
        for (Iterator it = list.iterator(); it.hasNext() && !found;) {
            Entry<K, V> e = (Entry<K, V>) it.next();
            // Stored keys are never null, since declare rejects them. A null argument matches
            // nothing and gives false.
            if (e.key.equals(key)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Declaring a new mapping key->value in the environment. If, for
     * the same level of the environment there is already a mapping,
     * then both mappings are stored in the environment and the last,
     * i.e. the most recent one overwrites the previous mapping, i.e.,
     * is retrieved earlier.
     *  
     * @param key
     *            for which mapping is to be declared
     * @param value
     *            value for the new mapping
     */
    public void declare(K key, V value) {
        // Nulls are refused because lookup returns null to mean "no mapping", and every scan calls
        // equals on the stored keys.
        if (key == null) {
            throw new IllegalArgumentException("key is null!");
        }
        if (value == null) {
            throw new IllegalArgumentException("value is null!");
        }

        // Inserting at the head shadows earlier mappings of the key. For example, declare(x,1)
        // then declare(x,2) gives [x=2, x=1], and lookup(x) returns 2.
        list.add(0, new Entry(key, value));
    }

    /**
     * Returns a collection holding all keys that are valid in this environment
     * at this point in time. A key is returned once for each of its mappings,
     * most recent first.
     * 
     * @return list of keys for which mappings hold
     */
    public Collection<K> keys() {
        List<K> keyList = new ArrayList<K>();
        for (Iterator<Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Entry<K, V> e = it.next();
            keyList.add(e.key);
        }
        return keyList;
    }

    /**
     * Search for the value of the most recently declared mapping of
     * this key. If there is no such mapping, null is returned.
     * 
     * @param key
     *            for which corresponding value is to be retrieved
     * @return the value for the key, null if key is unknown
     */
    public V lookup(K key) {
        V value = null;
        for (Iterator<Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Entry<K, V> e = it.next();
            // The first match is the newest mapping, so the scan stops there.
            if (e.key.equals(key)) {
                value = e.value;
                break;
            }
        }
        return value;
    }

    /**
     * Remove the mapping of a key from the environment. If, for the same
     * level of the environment there is already a mapping, then both mappings
     * are stored in the environment at different levels. This method removes
     * the last level from the mapping, i.e., does the equivalent of an
     * "undeclare".
     * 
     * @param key
     *            for which the mapping is to be removed
     */
    public void remove(K key) {
        for (Iterator<Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Entry<K, V> e = it.next();
            if (e.key.equals(key)) {
                // Only the newest mapping goes. After declare(x,1), declare(x,2) and remove(x),
                // lookup(x) returns 1 again.
                it.remove();
                break;
            }
        }
    }

    /**
     * Returns the whole table as a String for debugging.
     * 
     * @return the table as string
     */
    public String toString() {
        return list.toString();
    }

    /**
     * Returns a shallow copy of the mapping list. Mappings added to or removed
     * from the copy later do not affect this environment; the keys and values
     * themselves are shared.
     * 
     * @return a clone of the current environment
     */
    public Object clone() {
        EnvironmentList clone = new EnvironmentList();
        // Only entry references are copied. Entry fields are final, so sharing entries never lets
        // one environment change the other's mappings.
        clone.list.addAll(list);
        return clone;
    }

    /**
     * An immutable key/value pair. Its key=value form appears in the list's toString().
     */
    private class Entry<K, V> {
        final K key;
        final V value;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public String toString() {
            return key + "=" + value;
        }
    }
}
