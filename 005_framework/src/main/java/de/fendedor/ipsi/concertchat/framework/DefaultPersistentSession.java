/*
 * Ties one channel ID to a new persistent channel and a ClientAwarenessModel built on that
 * channel. The user and the users list model come in through setters and stay null until set.
 * joined and leave only toggle the channel's joined flag, and leave also asks the process-wide
 * connection to leave the session.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.concertchat.framework.awareness.ClientAwarenessModel;
import de.fendedor.ipsi.concertchat.persistency.DefaultPersistentChannel;
import de.fendedor.ipsi.user.IUser;

import javax.swing.ListModel;

/**
 * The default implementation of an {@link IPersistentSession}.
 * 
 * 
 */
public class DefaultPersistentSession implements IPersistentSession
{

    private IUser user;
    private IPersistentChannel channel;
    private ListModel usersListModel;
    private String channelID;
    private IAwarenessModel awarenessModel;

    public DefaultPersistentSession(String channelID)
    {
        super();
        this.channelID = channelID;
        // Created directly rather than through AbstractChannelMap.tryToJoin, so this constructor
        // doesn't register the channel in the channel map.
        channel = new DefaultPersistentChannel(channelID);
        awarenessModel = new ClientAwarenessModel(channel);
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IPersistentSession#getChannel()
     */
    public IPersistentChannel getChannel()
    {
        return channel;
    }

    public void setUsersListModel(ListModel usersListModel)
    {
        this.usersListModel = usersListModel;
    }

    public void setUser(IUser user)
    {
        this.user = user;
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IPersistentSession#getUsersInSession()
     */
    public ListModel getUsersInSession()
    {
        return usersListModel;
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IPersistentSession#getUser()
     */
    public IUser getUser()
    {
        return user;
    }


    /**
     * @see de.fendedor.ipsi.concertchat.framework.ISession#getChannelID()
     */
    public String getChannelID()
    {
        return channelID;
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.ISession#joined()
     */
    public void joined()
    {
        channel.setJoined(true);
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.ISession#leave()
     */
    public void leave()
    {
        // The flag is cleared before the connection is asked to leave; ClientConnection creates
        // the default Fenvenix connection if none has been set.
        channel.setJoined(false);
        ClientConnection.getClientConnection().leaveSession(getChannelID());
    }

    public IAwarenessModel getAwarenessModel()
    {
        return awarenessModel;
    }

}
