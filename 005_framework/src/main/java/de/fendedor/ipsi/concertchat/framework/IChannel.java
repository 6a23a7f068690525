package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

/**
 * A channel: its members send messages and receive every message sent to it.
 */
public interface IChannel
{

    public String getChannelID();

    public boolean isJoined();

    public void setJoined(boolean joined);

    public void addChannelListener(ChannelListener listener);

    public void removeChannelListener(ChannelListener listener);

    /**
     * Sends a message to the channel.
     */
    public void send(MessageContainer messageContainer);
}
