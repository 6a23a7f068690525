/*
 * Carries a login result to an ILoginObserver: the event source, the user, a success flag, the
 * server's text and the parameter map. All of them are fixed at construction.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.user.IUser;

import java.util.EventObject;
import java.util.Map;

/**
 * The outcome of a login: the user on success, the server's message and the
 * login parameters.
 */
public class LoginEvent extends EventObject
{

    private IUser user;

    private boolean successful;

    private String message;

    private Map params;

    public LoginEvent(Object source, IUser user, boolean successful, String message, Map params)
    {
        super(source);
        this.user = user;
        this.successful = successful;
        this.message = message;
        // The map reference is kept as passed, so later changes made by its owner show through
        // getParams.
        this.params = params;
    }

    public boolean isSuccessfull()
    {
        return successful;
    }

    public IUser getUser()
    {
        return user;
    }

    public String getMessage()
    {
        return message;
    }

    public Map getParams()
    {
        return params;
    }
}
