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

    public void logout(String handle)
    {
        getConnection().sendMessage(new LogoutMsg(handle));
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
