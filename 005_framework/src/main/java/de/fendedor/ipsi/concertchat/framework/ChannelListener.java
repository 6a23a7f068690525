package de.fendedor.ipsi.concertchat.framework;

import java.util.EventListener;

/**
 * Receives the messages of a channel.
 */
public interface ChannelListener extends EventListener
{

    public void messageReceived(MessageEvent e);
}
