/*
 * Holds the server's reply to a login, addressed by connection ID. ClientLoginModule turns its
 * user, success flag, message and parameter map into a LoginEvent for the observer. The login
 * handle is carried too and appears in toStringExtra.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.login;

import de.fendedor.ipsi.user.IUser;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

import java.util.Map;

/**
 * The server's answer to a LoginMsg, with the logged-in user (null on
 * failure).
 */
public class LoginAckMsg extends AbstractMessage
{

    private String loginHandle;

    private IUser user;

    private String message;

    private boolean success;

    private Map paramMap;

    /**
     * The answer goes to the given connection.
     */
    public LoginAckMsg(String connectionID, String loginHandle, IUser user, String message,
            boolean success, Map params)
            {
        // Addresses the reply to the client connection that sent the login.
        setConnectionID(connectionID);
        this.loginHandle = loginHandle;
        this.user = user;
        this.message = message;
        this.success = success;
        // The map is stored as passed, not copied.
        this.paramMap = params;
    }

    public String getLoginHandle()
    {
        return loginHandle;
    }

    public IUser getUser()
    {
        return user;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public Map getParamMap()
    {
        return paramMap;
    }

    protected String toStringExtra()
    {
        return loginHandle + ", " + message;
    }
}
