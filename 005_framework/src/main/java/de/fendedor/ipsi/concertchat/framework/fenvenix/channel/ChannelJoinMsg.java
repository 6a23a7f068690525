/*
 * Sent by FenvenixChannelMap with the channel ID and whether the channel is persistent; the server
 * replies with a ChannelJoinAckMsg.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

/**
 * A client asks to receive the messages of a channel.
 */
public class ChannelJoinMsg extends AbstractChannelMessage
{

    private String channelID;

    private boolean persistentChannel;

    public ChannelJoinMsg(String channelID, boolean persistentChannel)
    {
        this.channelID = channelID;
        this.persistentChannel = persistentChannel;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public boolean isPersistentChannel()
    {
        return persistentChannel;
    }

    protected String toStringExtra()
    {
        return channelID;
    }
}
