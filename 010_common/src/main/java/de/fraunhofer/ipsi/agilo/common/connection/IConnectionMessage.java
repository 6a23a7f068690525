package de.fraunhofer.ipsi.agilo.common.connection;

/**
 * Marks the messages of the connection framework itself (ping, connect, rewind). They take no
 * message ID and are not acknowledged.
 */
public interface IConnectionMessage {
}
