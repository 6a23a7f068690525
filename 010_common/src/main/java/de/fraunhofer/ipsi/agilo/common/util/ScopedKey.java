package de.fraunhofer.ipsi.agilo.common.util;

import java.io.Serializable;

/**
 * A key within a scope (a namespace), for example the key "42" in the scope
 * "channel". Clients register their connections under such keys, and
 * messages are sent to all connections registered under a key.
 * <p>
 * Two keys are equal when scope and key are equal, whatever subclass made
 * them; the scope may be null.
 * </p>
 */
public class ScopedKey implements Serializable {
    private final String scope;
    private final String key;

    public ScopedKey(String scope, String key) {
        this.scope = scope;
        this.key = key;
    }
    public String getScope() {
        return scope;
    }
    public String getKey() {
        return key;
    }
    public boolean equals(Object o) {
        if (!(o instanceof ScopedKey)) {
            return false;
        }
        ScopedKey other = (ScopedKey) o;
        return equals(scope, other.scope) && equals(key, other.key);
    }
    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
    public int hashCode() {
        return (scope == null ? 0 : scope.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
    }
    public String toString() {
        return scope + ":" + key;
    }
}
