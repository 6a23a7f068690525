package de.fendedor.ipsi.concertchat.framework.fenvenix.session;

/**
 * A client asks to enter the session of a channel made for the given
 * application.
 */
public class SessionJoinMessage extends AbstractSessionMsg
{

    private String applicationClass;

    public SessionJoinMessage(String channelID, String applicationClass)
    {
        super(channelID);
        this.applicationClass = applicationClass;
    }

    public String getApplicationClass()
    {
        return applicationClass;
    }
}
