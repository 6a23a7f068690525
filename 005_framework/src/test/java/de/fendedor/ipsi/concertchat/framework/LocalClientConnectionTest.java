/*
 * A JUnit test drives a LocalClientConnection through login, session join, channel sending and
 * awareness without a server. The shared observer records each joined session and adds a channel
 * listener that appends every delivered MessageContainer to received, so the assertions read
 * delivery order from that list.
 */
package de.fendedor.ipsi.concertchat.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessInfo;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessOperation;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The offline connection: login, sessions whose channel echoes and replays, awareness.
 */
public class LocalClientConnectionTest
{

    /**
     * Awareness info that is also its own operation: executing it adds itself to the model, so one
     * send gives one info of type typing.
     */
    public static class Typing implements IAwarenessInfo, IAwarenessOperation
    {
        public Object getUserID()
        {
            return "anna";
        }

        public String getInfoType()
        {
            return "typing";
        }

        public Object getObjectID()
        {
            return "doc";
        }

        public void execute(IAwarenessModel model)
        {
            model.add(this);
        }
    }

    private final List received = new ArrayList();

    private final List sessions = new ArrayList();

    private final ISessionJoinObserver observer = new ISessionJoinObserver()
    {
        public void sessionJoined(IPersistentSession session, String channelID)
        {
            sessions.add(session);
            session.getChannel().addChannelListener(new ChannelListener()
            {
                public void messageReceived(MessageEvent e)
                {
                    received.add(e.getContainer());
                }
            });
        }
    };

    @Test
    public void chatOffline()
    {
        // The connection starts with one stored message, ID old, which the first join must
        // deliver.
        LocalClientConnection connection = new LocalClientConnection(new MessageContainer[] {
                new MessageContainer("room", "Chatroom1", "old", "earlier") });
        final List events = new ArrayList();
        connection.login("anna", "", true, null, new ILoginObserver()
        {
            public void loggedIn(LoginEvent e)
            {
                events.add(e);
            }
        });
        assertTrue(((LoginEvent) events.get(0)).isSuccessfull());
        assertTrue(connection.isLoggedIn());
        assertEquals("anna", connection.getCurrentUser().getHandleName());

        // Joining calls the observer, which subscribes to the channel; the stored message is
        // therefore the first one received.
        connection.joinSession("room", "app.Chat", observer);
        assertEquals("old", ((MessageContainer) received.get(0)).getMessageID());
        IPersistentSession session = (IPersistentSession) sessions.get(0);
        // The sent container comes back to this client's own listener, so it is second in
        // received.
        session.getChannel().send(new MessageContainer("room", "Chatroom1", "new", "hello"));
        assertEquals("new", ((MessageContainer) received.get(1)).getMessageID());

        session.getAwarenessModel().sendAwarenessOperation(new Typing());
        assertEquals(1, session.getAwarenessModel().getInfosForType("typing").size());

        // a second join replays the stored messages with new indices
        received.clear();
        // After the clear, three containers arrive. Their global indices must run 0, 1, 2 in
        // arrival order, with the live message new in the second place.
        connection.joinSession("room", "app.Chat", observer);
        assertEquals(3, received.size());
        for (int i = 0; i < received.size(); i++)
        {
            assertEquals(i, ((MessageContainer) received.get(i)).getGlobalIndex());
        }
        assertEquals("new", ((MessageContainer) received.get(1)).getMessageID());
    }
}
