package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

/**
 * A channel inside this process: a sent message goes straight back to the
 * listeners.
 */
public class LocalChannel extends AbstractChannel
{

    public LocalChannel()
    {
        super();
    }

    protected void sendMessage(MessageContainer messageContainer)
    {
        fireMessageEvent(messageContainer);
    }
}
