package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * The server's answer to a ConnectRequest. The connection ID of the message is the ID the client
 * has to use.
 */
public class ConnectResponse extends AbstractMessage implements IConnectionMessage {
    private static final long serialVersionUID = 1L;

    private final long lastReceivedMessageID;

    /**
     * @param lastReceivedMessageID the ID of the last message the server received
     */
    public ConnectResponse(long lastReceivedMessageID) {
        this.lastReceivedMessageID = lastReceivedMessageID;
    }

    public long getLastReceivedMessageID() {
        return lastReceivedMessageID;
    }
}
