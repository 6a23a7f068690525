package de.fendedor.ipsi.concertchat.framework.fenvenix.login;

import de.fendedor.ipsi.concertchat.framework.ILoginObserver;
import de.fendedor.ipsi.concertchat.framework.LoginEvent;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * The client plug-in "login": logs in and out at the server and tells the
 * observer of the login's outcome.
 */
public class ClientLoginModule extends AbstractClientModule
{

    /** Time in ms a logout waits for the server's acknowledgement */
    private static final int LOGOUT_TIMEOUT = 5000;

    private ILoginObserver observer;

    protected IMessageFilter createMessageFilter()
    {
        return new MessageTypeFilter(LoginAckMsg.class);
    }

    /**
     * @param params further login parameters, e.g. "channelID"; may be null
     */
    public void login(String handle, String password, boolean asGuest, Map params,
            ILoginObserver loginObserver)
    {
        observer = loginObserver;
        getConnection().sendMessage(new LoginMsg(handle, password, asGuest,
                params == null ? new HashMap() : params));
    }

    /**
     * Logs the connection off: the server acknowledges, the client ends the connection, and the
     * server then removes it with its user. (A LogoutMsg would make the server drop the connection
     * and the client reconnect under a new ID.)
     */
    public void logout(String handle)
    {
        getConnection().logoff(LOGOUT_TIMEOUT);
    }

    public void messageReceived(IMessage message)
    {
        LoginAckMsg ack = (LoginAckMsg) message;
        if (observer != null)
        {
            observer.loggedIn(new LoginEvent(this, ack.getUser(), ack.isSuccess(), ack
                    .getMessage(), ack.getParamMap()));
        }
    }
}
