/*
 * Carries the outcome of a join for one channel back to the client. There, ChannelModule passes
 * the channel ID, the success flag and the latest message to the channel map's channelJoined. The
 * persistent flag travels along, but ChannelModule does not read it.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * The server's answer to a ChannelJoinMsg, with the channel's latest message
 * (null for a transient channel).
 */
public class ChannelJoinAckMsg extends AbstractMessage
{

    private String channelID;

    private boolean success;

    private MessageContainer latestMessage;

    private boolean persistentChannel;

    public ChannelJoinAckMsg(String channelID, boolean success, MessageContainer latestMessage,
            boolean persistentChannel)
            {
        this.channelID = channelID;
        this.success = success;
        this.latestMessage = latestMessage;
        this.persistentChannel = persistentChannel;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public MessageContainer getLatestMessage()
    {
        return latestMessage;
    }

    public boolean isPersistentChannel()
    {
        return persistentChannel;
    }

    /**
     * Only the ID and the success flag appear here; the latest message is left out.
     */
    protected String toStringExtra()
    {
        return channelID + ", " + success;
    }
}
