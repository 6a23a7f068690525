package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Asks the remote side to send its messages again, starting after the last message received here.
 */
public class RewindBufferRequest extends AbstractMessage implements IConnectionMessage {
    private static final long serialVersionUID = 1L;

    private final long lastReceivedID;

    public RewindBufferRequest(long lastReceivedID) {
        this.lastReceivedID = lastReceivedID;
    }

    public long getLastReceivedID() {
        return lastReceivedID;
    }
}
