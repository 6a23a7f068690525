/*
 * Holds the login handle that LoginMsg and LogoutMsg share; subclasses pass it to the protected
 * constructor.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.login;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Base of the login and logout messages.
 */
public abstract class RegistrationMsg extends AbstractMessage
{

    private String loginHandle;

    protected RegistrationMsg(String loginHandle)
    {
        this.loginHandle = loginHandle;
    }

    public String getLoginHandle()
    {
        return loginHandle;
    }

    /**
     * Gives the login handle to the toStringExtra hook of AbstractMessage.
     */
    protected String toStringExtra()
    {
        return loginHandle;
    }
}
