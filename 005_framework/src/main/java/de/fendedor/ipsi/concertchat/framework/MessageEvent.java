/*
 * Pairs the channel that raised the event, held as the EventObject source, with the received
 * MessageContainer that listeners read.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

import java.util.EventObject;

/**
 * A message received on a channel.
 */
public class MessageEvent extends EventObject
{

    private MessageContainer container;

    public MessageEvent(Object source, MessageContainer container)
    {
        super(source);
        this.container = container;
    }

    public MessageContainer getContainer()
    {
        return container;
    }
}
