/*
 * Holds a channel's ID, a joined flag and a list of ChannelListeners. send hands the container to
 * the subclass's sendMessage. fireMessageEvent wraps a container in a MessageEvent whose source is
 * this channel and passes it to each listener in registration order. Adding and removing listeners
 * and taking the snapshot for delivery all lock on the channel object.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

import java.util.ArrayList;

/**
 * The common part of channels: ID, joined flag and listeners. Subclasses say
 * how a message is sent.
 */
public abstract class AbstractChannel implements IChannel
{

    private String channelID;

    private boolean joined = false;

    private ArrayList listeners = new ArrayList();

    public AbstractChannel()
    {
        // The no-argument form leaves the channel ID null.
        this(null);
    }

    public AbstractChannel(String channelID)
    {
        this.channelID = channelID;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public boolean isJoined()
    {
        return joined;
    }

    public void setJoined(boolean joined)
    {
        this.joined = joined;
    }

    public synchronized void addChannelListener(ChannelListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeChannelListener(ChannelListener listener)
    {
        listeners.remove(listener);
    }

    public void send(MessageContainer messageContainer)
    {
        sendMessage(messageContainer);
    }

    protected abstract void sendMessage(MessageContainer messageContainer);

    /**
     * Passes a received message to the listeners.
     */
    public void fireMessageEvent(MessageContainer messageContainer)
    {
        fireMessageEvent(new MessageEvent(this, messageContainer));
    }

    public void fireMessageEvent(MessageEvent event)
    {
        Object[] all;
        // The listeners are copied under the lock and called outside it. A listener can then add
        // or remove listeners during delivery without a ConcurrentModificationException, and the
        // lock is not held while listeners run.
        synchronized (this)
        {
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++)
        {
            ((ChannelListener) all[i]).messageReceived(event);
        }
    }
}
