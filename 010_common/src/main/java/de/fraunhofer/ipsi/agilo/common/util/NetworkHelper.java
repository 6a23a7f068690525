package de.fraunhofer.ipsi.agilo.common.util;

import java.net.InetAddress;

/**
 * Network utilities.
 */
public class NetworkHelper {
    private NetworkHelper() {
        // static only
    }
    /**
     * @return the name of the local host, or null if it cannot be found
     */
    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }
}
