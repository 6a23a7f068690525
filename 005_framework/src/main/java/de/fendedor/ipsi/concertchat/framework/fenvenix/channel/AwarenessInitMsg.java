package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * A client asks for the current awareness map of a channel.
 */
public class AwarenessInitMsg extends AbstractMessage
{

    private String channelID;

    public AwarenessInitMsg(String channelID)
    {
        this.channelID = channelID;
    }

    public String getChannelID()
    {
        return channelID;
    }
}
