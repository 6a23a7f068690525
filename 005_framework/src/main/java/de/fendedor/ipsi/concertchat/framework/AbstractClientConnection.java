/*
 * Keeps the login state that client connections share. login wraps the caller's observer so that a
 * successful LoginEvent stores the logged-in flag and the user before the caller is notified, then
 * hands the wrapper to the subclass's doLogin. Channel registration and message sending throw
 * NoSuchMethodError here and work only where a subclass overrides them.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.ConnectionQualityModel;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.user.IUser;

import java.util.Map;

/**
 * This is an abstract class that implements the common functionality for
 * {@link de.fendedor.ipsi.concertchat.framework.
 * IClientConnection}implementations.
 * <p>
 * Note that the joinSession
 * and leaveSession methods are not implemented.
 */
public abstract class AbstractClientConnection implements IClientConnection
{

    private IUser loggedInUser = null;
    private String loginHandle;
    /**
     * Only ever set to true, by a successful login event; nothing in this class sets it back to
     * false.
     */
    private boolean loggedIn = false;
    private ConnectionQualityModel connectionQualityModel = new ConnectionQualityModel();

    /**
     * Creates a new ClientConnection
     */
    protected AbstractClientConnection()
    {
        super();
    }

    public void login(final String handle, String password, final boolean asGuest,
            Map groupsMap, final ILoginObserver loginObserver)
    {
        // The wrapper updates the state first, so code in the caller's loggedIn can already read
        // isLoggedIn and getCurrentUser; a failed event passes through without changing anything.
        ILoginObserver delegator = new ILoginObserver()
        {
            public void loggedIn(LoginEvent e)
            {
                if (e.isSuccessfull())
                {
                    loggedIn = true;
                    loggedInUser = e.getUser();
                }
                loginObserver.loggedIn(e);
            }
        };
        // Stored before doLogin runs, so it holds the handle of the last attempt even if that
        // login fails.
        loginHandle = handle;
        doLogin(handle, password, asGuest, groupsMap, delegator);

    }

    /**
     * @return Returns the loginHandle.
     */
    public String getLoginHandle()
    {
        return loginHandle;
    }

    protected abstract void doLogin(String handle, String password, boolean asGuest,
            Map groupsMap,
            final ILoginObserver loginObserver);

    public IUser getCurrentUser()
    {
        return loggedInUser;
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public ConnectionQualityModel getConnectionQualityModel()
    {
        return connectionQualityModel;
    }

    public IPersistentChannel registerForPersistentChannel(String channelID)
    {
        throw new NoSuchMethodError("It's not part of the base framework");
    }

    public IChannel registerForChannel(String channelID)
    {
        throw new NoSuchMethodError("It's not part of the base framework");
    }

    public void sendMessage(MessageContainer container)
    {
        throw new NoSuchMethodError("It's not part of the base framework");
    }

}
