package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

/**
 * A simple chat channel.
 */
public class DefaultChannel extends AbstractChannel
{

    /**
     * Creates a new DefaultChannel
     */
    public DefaultChannel()
    {
        super();
    }

    /**
     * Creates a new DefaultChannel with an id.
     */
    public DefaultChannel(String channelID)
    {
        super(channelID);
    }

    protected void sendMessage(MessageContainer messageContainer)
    {
        // Sends through the process-wide connection, creating the default Fenvenix connection if none
        // was set.
        ClientConnection.getClientConnection().sendMessage(messageContainer);
    }
}
