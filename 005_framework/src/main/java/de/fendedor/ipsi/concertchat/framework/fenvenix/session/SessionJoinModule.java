/*
 * Joins a session in two steps. tryToJoin keeps the caller's observer under the channel ID and
 * sends a SessionJoinMessage, and messageReceived takes that observer back when the
 * SessionJoinAckMsg for the channel arrives. Both tryToJoin and messageReceived touch the
 * observers map, so each access holds its lock. A refused join reaches the observer with a null
 * session. An accepted one builds a DefaultPersistentSession, registers its channel, sets the
 * user, user list and awareness, calls joined and only then tells the observer.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.session;

import de.fendedor.ipsi.concertchat.framework.AbstractChannel;
import de.fendedor.ipsi.concertchat.framework.AbstractChannelMap;
import de.fendedor.ipsi.concertchat.framework.ClientConnection;
import de.fendedor.ipsi.concertchat.framework.DefaultPersistentSession;
import de.fendedor.ipsi.concertchat.framework.ISessionJoinObserver;
import de.fendedor.ipsi.concertchat.framework.awareness.ClientAwarenessModel;
import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.replication.client.ReplicationModule;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.util.HashMap;

/**
 * The client plug-in "sessionJoin": joins and leaves sessions. A joined
 * session's channel is registered in the channel map, so it receives the
 * channel's messages.
 */
public class SessionJoinModule extends AbstractClientModule
{

    /** channel ID -> ISessionJoinObserver of the joins not answered yet */
    private HashMap observers = new HashMap();

    protected IMessageFilter createMessageFilter()
    {
        // messageReceived casts without checking, so it relies on this filter letting through only
        // SessionJoinAckMsg.
        return new MessageTypeFilter(SessionJoinAckMsg.class);
    }

    public void tryToJoin(String channelID, String applicationClass, ISessionJoinObserver observer)
    {
        synchronized (observers)
        {
            // Stored before sending so that a fast answer finds it. A second join of the same
            // channel before the answer replaces the first observer, and that first observer is
            // then never told.
            observers.put(channelID, observer);
        }
        getConnection().sendMessage(new SessionJoinMessage(channelID, applicationClass));
    }

    public void leaveSession(String channelID)
    {
        getConnection().sendMessage(new SessionLeaveMsg(channelID));
        AbstractChannelMap.getChannelMap().deregisterChannel(channelID);
    }

    public void messageReceived(IMessage message)
    {
        SessionJoinAckMsg ack = (SessionJoinAckMsg) message;
        String channelID = ack.getChannelID();
        ISessionJoinObserver observer;
        synchronized (observers)
        {
            // Removed rather than read, so each answer tells its observer once; the result is null
            // if no join is pending for the channel.
            observer = (ISessionJoinObserver) observers.remove(channelID);
        }
        if (!ack.isSuccess())
        {
            Log.debug("Could not join session " + channelID + ": " + ack.getResult());
            if (observer != null)
            {
                observer.sessionJoined(null, channelID);
            }
            return;
        }
        DefaultPersistentSession session = new DefaultPersistentSession(channelID);
        AbstractChannelMap.getChannelMap().registerChannel((AbstractChannel) session.getChannel());
        IUser user = ClientConnection.getClientConnection().getCurrentUser();
        session.setUser(user);
        session.setUsersListModel(ReplicationModule.getListModel(SessionUserList.getIDFor(channelID)));
        ((ClientAwarenessModel) session.getAwarenessModel()).init(ack.getAwarenessMap(), user);
        session.joined();
        if (observer != null)
        {
            observer.sessionJoined(session, channelID);
        }
    }
}
