package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

/**
 * A message of a channel, from a client to the server and from the server to
 * every member of the channel.
 */
public class ChannelMessage extends AbstractChannelMessage
{

    private MessageContainer container;

    public ChannelMessage(MessageContainer container)
    {
        this.container = container;
    }

    public MessageContainer getContainer()
    {
        return container;
    }

    protected String toStringExtra()
    {
        return String.valueOf(container);
    }
}
