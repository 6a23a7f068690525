package de.fendedor.ipsi.concertchat.framework.kickban;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Tells a user that it was kicked out of a channel.
 */
public class YouAreKickedOutMsg extends AbstractMessage
{

    private String channelID;

    public YouAreKickedOutMsg(String channelID)
    {
        this.channelID = channelID;
    }

    public String getChannelID()
    {
        return channelID;
    }
}
