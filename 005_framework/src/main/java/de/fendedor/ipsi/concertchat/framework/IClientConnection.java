package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.ConnectionQualityModel;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.user.IUser;

import java.net.URL;
import java.util.Map;

/**
 * The interface that clients will use to access the server.
 * {@link IClientConnection#login(String, String, boolean, Map, ILoginObserver)}
 * needs to be called once before actual service functionality can be used.
 * 
 */
public interface IClientConnection
{
    /**
     * Log in as the given user.
     * 
     * @param handle
     *            the name of the user to log in as
     * @param password
     *            the user's password
     * @param asGuest
     *            flag to indicate if the login is made as a guest
     * @param observer
     *            the object listening to login events
     */
    public void login(String handle, String password, boolean asGuest,
                      Map groupsMap, ILoginObserver observer);

    /**
     * Ends the current login. FenvenixClientConnection sends a logout only after a successful login,
     * and LocalClientConnection ignores the call. Callers should not expect the logged-in state to
     * change after this call in either of these implementations.
     */
    public void logout();

    /**
     * Returns the server's web URL, or null if it cannot be built. LocalClientConnection always
     * returns null, so callers have to handle a missing URL before opening connections to it.
     */
    public URL getServerURL();

    /**
     * Returns the user who is logged in as the current user.
     * 
     * @return the current user
     */
    public IUser getCurrentUser();

    /**
     * Returns true if there is a user logged in at the moment.
     * 
     * @return true if a user is logged in
     */
    public boolean isLoggedIn();

    /**
     * Joins a session on the server and returns a session object.
     * 
     * @param channelID
     *            the id of the channel to join
     * @param sessionJoinObserver
     *            a listener which is notified of the join process
     */
    public void joinSession(String channelID, String replicationClassName,
            final ISessionJoinObserver sessionJoinObserver);

    /**
     * Leaves a session on the server.
     * 
     * @param channelID
     *            the channel ID to leave
     */
    public void leaveSession(String channelID);

    /**
     * Returns the unique {@link IPersistentChannel} for the given
     * <code>channelID</code>.
     * The channel
     * 
     * @param channelID
     *            the id of the channel to return
     * @return the persistent channel to the given
     * @see IPersistentChannel
     */
    public IPersistentChannel registerForPersistentChannel(String channelID);


    /**
     * Returns the unique {@link IChannel} for the given <code>channelID</code>.
     * 
     * @param channelID
     *            the id of the channel to return
     * @return the channel to the given
     * @see IChannel
     */
    public IChannel registerForChannel(String channelID);


    /**
     * 
     * Returns the model that contains informations on the connection to the
     * channel server
     * 
     * @return the quality model for the server connection
     */
    public ConnectionQualityModel getConnectionQualityModel();

    /**
     * Sends the message to the receivers
     * 
     * @param messageContainer
     *            the message to send
     */
    public void sendMessage(MessageContainer messageContainer);

    /**
     * Sends the request and the receiver per message attribute
     * (messageContainer.getReceivers()) will receive it.
     * This method accepts and allows only one (index 0) element in type and
     * properties arrays
     * 
     * @param historyRequest
     *            the request
     */
    public void sendRequest(HistoryRequest historyRequest);

    
}
