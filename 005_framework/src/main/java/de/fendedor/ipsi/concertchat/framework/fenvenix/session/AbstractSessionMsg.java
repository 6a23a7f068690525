package de.fendedor.ipsi.concertchat.framework.fenvenix.session;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Base of the messages about joining and leaving a session.
 */
public abstract class AbstractSessionMsg extends AbstractMessage
{

    private String channelID;

    protected AbstractSessionMsg(String channelID)
    {
        this.channelID = channelID;
    }

    public String getChannelID()
    {
        return channelID;
    }

    protected String toStringExtra()
    {
        return channelID;
    }
}
