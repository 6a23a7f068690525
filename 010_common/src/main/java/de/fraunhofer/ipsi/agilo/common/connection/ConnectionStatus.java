package de.fraunhofer.ipsi.agilo.common.connection;

/**
 * The status of a connection. A new connection is DISCONNECTED.
 */
public enum ConnectionStatus {
    CONNECTED,
    REGISTERED,
    LOGGING_OFF,
    DISCONNECTED,
    TIMED_OUT
}
