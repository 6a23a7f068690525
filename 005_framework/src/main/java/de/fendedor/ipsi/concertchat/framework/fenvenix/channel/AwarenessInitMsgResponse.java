/*
 * Carries a channel ID together with a whole AwarenessMap, the type ClientAwarenessModel.init
 * takes as its starting map.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * The current awareness map of a channel, answering an AwarenessInitMsg.
 */
public class AwarenessInitMsgResponse extends AbstractMessage
{

    private String channelID;

    private AwarenessMap awarenessMap;

    public AwarenessInitMsgResponse(String channelID, AwarenessMap awarenessMap)
    {
        this.channelID = channelID;
        // The map reference is stored as given.
        this.awarenessMap = awarenessMap;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public AwarenessMap getAwarenessMap()
    {
        return awarenessMap;
    }
}
