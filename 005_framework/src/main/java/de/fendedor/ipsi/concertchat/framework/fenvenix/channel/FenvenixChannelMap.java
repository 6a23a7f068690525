package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.framework.AbstractChannelMap;
import de.fendedor.ipsi.concertchat.framework.ClientConnection;
import de.fendedor.ipsi.concertchat.framework.FenvenixClientConnection;

/**
 * The channel map of the network client: channel joins go to the server.
 */
public class FenvenixChannelMap extends AbstractChannelMap
{

    public FenvenixChannelMap()
    {
        super();
    }

    protected void sendChannelJoinMessage(String channelID, boolean isPersistent)
    {
        ((FenvenixClientConnection) ClientConnection.getClientConnection())
                .sendMessage(new ChannelJoinMsg(channelID, isPersistent));
    }
}
