package de.fendedor.ipsi.concertchat.framework.fenvenix.session;

/**
 * A client leaves the session of a channel.
 */
public class SessionLeaveMsg extends AbstractSessionMsg
{

    public SessionLeaveMsg(String channelID)
    {
        super(channelID);
    }
}
