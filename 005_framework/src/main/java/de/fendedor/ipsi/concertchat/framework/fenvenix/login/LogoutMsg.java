/*
 * Carries only the login handle of the client that logs out.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.login;

/**
 * A client logs out.
 */
public class LogoutMsg extends RegistrationMsg
{

    public LogoutMsg(String loginHandle)
    {
        super(loginHandle);
    }
}
