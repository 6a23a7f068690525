/*
 * Sends messages and history requests through the process-wide ClientConnection; answers come back
 * through answerReceived of the superclass and are matched by request ID.
 */
package de.fendedor.ipsi.concertchat.persistency;

import de.fendedor.ipsi.concertchat.framework.ClientConnection;

/**
 * A persistent channel on the server, reached through the client connection.
 */
public class DefaultPersistentChannel extends AbstractPersistentChannel
{

    public DefaultPersistentChannel(String channelID)
    {
        super(channelID);
    }

    protected void sendMessage(MessageContainer messageContainer)
    {
        ClientConnection.getClientConnection().sendMessage(messageContainer);
    }

    protected void sendRequest(HistoryRequest historyRequest)
    {
        // Called by query after the listener is stored under the request ID.
        ClientConnection.getClientConnection().sendRequest(historyRequest);
    }
}
