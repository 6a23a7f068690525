package de.fraunhofer.ipsi.agilo.common.util;

import java.util.UUID;

/**
 * Creates IDs that are unique across VMs and restarts.
 */
public class IDGenerator {
    public String generateID() {
        return newID();
    }
    public static String newID() {
        return UUID.randomUUID().toString();
    }
}
