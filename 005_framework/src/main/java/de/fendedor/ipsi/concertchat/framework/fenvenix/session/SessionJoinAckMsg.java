package de.fendedor.ipsi.concertchat.framework.fenvenix.session;

import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;

/**
 * The server's answer to a SessionJoinMessage. The result is "OK" or the
 * reason of the refusal; the awareness map comes only on success.
 */
public class SessionJoinAckMsg extends AbstractSessionMsg
{

    private boolean success;

    private String result;

    private AwarenessMap awarenessMap;

    /**
     * The answer goes to the connection and channel of the request.
     */
    public SessionJoinAckMsg(SessionJoinMessage request, boolean success, String result,
            AwarenessMap awarenessMap)
            {
        super(request.getChannelID());
        setConnectionID(request.getConnectionID());
        this.success = success;
        this.result = result;
        this.awarenessMap = awarenessMap;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getResult()
    {
        return result;
    }

    public AwarenessMap getAwarenessMap()
    {
        return awarenessMap;
    }
}
