package de.fraunhofer.ipsi.agilo.common.connection;

/**
 * Keeps the marshalled outgoing messages of a connection until they are acknowledged.
 */
public interface IConnectionOutBuffer {
    /**
     * @param messageID the ID of the message; one more than that of the message added before
     */
    public void addMessage(long messageID, byte[] message);
    public int getWaitingMessagesCount();
    public void clear();
}
