/*
 * Checks that keys of a ScopedKey subclass find Hashtable entries stored under base-class keys
 * with the same scope and key, including a null scope, and miss them when either part differs.
 */
package de.fraunhofer.ipsi.agilo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.junit.Test;

public class ScopedKeyTest {

    /** Stands for the server's subclass, which adds no members. */
    static class SubKey extends ScopedKey {
        SubKey(String scope, String key) {
            super(scope, key);
        }
    }

    @Test
    public void subclassKeyFindsEntryOfBaseKey() {
        Hashtable map = new Hashtable();
        map.put(new ScopedKey("channel", "42"), "a");
        map.put(new ScopedKey(null, "ALL"), "b");

        assertEquals("a", map.get(new SubKey("channel", "42")));
        assertEquals("b", map.get(new SubKey(null, "ALL")));
        // Same key in another scope, and same scope with a null key, must both miss.
        assertFalse(map.containsKey(new SubKey("session", "42")));
        assertFalse(map.containsKey(new SubKey("channel", null)));
    }
}
