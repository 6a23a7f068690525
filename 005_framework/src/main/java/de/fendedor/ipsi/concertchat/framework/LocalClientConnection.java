/*
 * Runs the client side without a server. Logging in creates a guest user and reports success at
 * once. Joining a session builds a local persistent channel, hands the session to the observer and
 * then replays the messages given to the constructor plus those sent since. Sent messages go to a
 * LocalChannel delegate whose events are forwarded to the channel's own listeners. History queries
 * get empty answers on the Swing event thread. Logout, leaving and server requests do nothing.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fendedor.ipsi.concertchat.framework.awareness.ClientAwarenessModel;
import de.fendedor.ipsi.concertchat.persistency.AbstractPersistentChannel;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.HistorySize;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.QueryListener;
import de.fendedor.ipsi.user.GuestUser;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.utils.gui.TestFrame;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class LocalClientConnection extends AbstractClientConnection
{
    /**
     * Set by doLogin and null until then; a session created earlier passes null to its awareness
     * model.
     */
    private IUser user;

    private class LocalPersistentSession implements IPersistentSession
    {
        private DefaultListModel usersList;
        private IAwarenessModel awarenessModel;
        private IPersistentChannel channel;

        public LocalPersistentSession(String channelID)
        {
            this.usersList = new DefaultListModel();
            // Each session gets a new LocalPersistentChannel; nothing keys channels by ID here, so
            // two sessions on the same ID have separate channels.
            this.channel = registerForPersistentChannel(channelID);
            awarenessModel = createAwarenessModel(channel, user);
        }

        public void leave()
        {
        }

        public IPersistentChannel getChannel()
        {
            return channel;
        }

        public ListModel getUsersInSession()
        {

            return usersList;
        }

        public IUser getUser()
        {
            // Reads the connection's current user on every call, while the awareness model keeps
            // the user from construction time.
            return user;
        }

        public IAwarenessModel getAwarenessModel()
        {
            return awarenessModel;
        }
    }

    public LocalClientConnection()
    {
        this(null);
    }

    public LocalClientConnection(MessageContainer[] allMsgList)
    {
        if (allMsgList != null)
        {
            // Copied into the shared store that sendInitMessages replays on each session join.
            allMessages.addAll(Arrays.asList(allMsgList));
        }
    }

    /**
     * Logs in locally as a guest user with the given handle.
     */
    protected void doLogin(String handle, String password, final boolean reconnect,
            Map groupsMap, final ILoginObserver observer)
    {
        // The handle is used for both GuestUser arguments; the password, the guest flag and the
        // groups are not used.
        this.user = new GuestUser(handle, handle);
        observer.loggedIn(new LoginEvent(this, user, true, null, Collections.EMPTY_MAP));
    }

    public void logout()
    {
    }

    public void joinSession(String channelID, String application, final ISessionJoinObserver observer)
    {
        LocalPersistentSession session = new LocalPersistentSession(
                channelID);

        // The observer gets the session before the stored messages are replayed, so listeners it
        // adds to the channel receive them. The cast holds because registerForPersistentChannel
        // here returns a LocalPersistentChannel.
        observer.sessionJoined(session, channelID);
        ((LocalPersistentChannel) session.getChannel()).sendInitMessages();
    }

    public URL getServerURL()
    {
        return null;
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#leaveSession(java.lang.String)
     */
    public void leaveSession(String channelID)
    {
    }

    public void sendRequest(HistoryRequest historyRequest)
    {
    }

    protected class LocalPersistentChannel extends AbstractPersistentChannel
    {
        private LocalChannel delegate;

        public LocalPersistentChannel()
        {
            this(null);
        }

        public LocalPersistentChannel(String channelID)
        {
            super(channelID);
            // Messages go out through the delegate, and its events are forwarded through
            // fireMessageEvent so this channel's listeners see what is sent. Both channels start
            // out joined.
            delegate = new LocalChannel();
            delegate.setJoined(true);
            this.setJoined(true);
            delegate.addChannelListener(new ChannelListener()
            {
                public void messageReceived(MessageEvent e)
                {
                    fireMessageEvent(e);
                }
            });
        }

        protected void sendInitMessages()
        {
            // Replays the stored messages in order and sets each one's global index to its
            // position; for example, the third stored message gets 2. A message that was already
            // replayed is indexed again on the next join.
            for (int i = 0; i < allMessages.size(); i++)
            {
                MessageContainer msg = (MessageContainer) allMessages.get(i);
                msg.setGlobalIndex(i);
                delegate.sendMessage(msg);
            }
        }

        protected void sendMessage(MessageContainer messageContainer)
        {
            // Delivered to the delegate first and then appended to the store, so later joins
            // replay it too; no global index is set here.
            delegate.sendMessage(messageContainer);
            allMessages.add(messageContainer);
        }

        /**
         * @see de.fendedor.ipsi.concertchat.persistency.AbstractPersistentChannel#sendRequest(de.fendedor.ipsi.concertchat.
         *      persistency.HistoryRequest)
         */
        protected void sendRequest(HistoryRequest historyRequest)
        {
            // ignore
        }

        public void query(final QueryListener listener,
                final HistoryRequest historyRequest)
        {
            final HistoryAnswer historyAnswer;
            // A HistorySize request gets a size of 0 for each requested type, so two types give
            // two zero entries. Any other request type gets an empty message array.
            if (historyRequest.getRequestType().equals("HistorySize"))
            {
                String[] type = historyRequest.getMessageTypes();
                HistorySize[] sizes = new HistorySize[type.length];
                for (int i = 0; i < type.length; i++)
                {
                    sizes[i] = new HistorySize(type[i], 0);
                }
                historyAnswer = new HistoryAnswer(null, sizes);
            }
            else
            {
                historyAnswer = new HistoryAnswer(new MessageContainer[0], null);
            }
            historyAnswer.setRequestID(historyRequest.getRequestID());
            // The answer arrives later on the Swing event thread, never inside the query call
            // itself.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    listener.answerReceived(historyAnswer);
                }
            });
        }

        public void setJoined(boolean joined)
        {
            super.setJoined(joined);
            delegate.setJoined(joined);
        }
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#registerForPersistentChannel(java.lang.String)
     */
    public IPersistentChannel registerForPersistentChannel(String channelID)
    {
        // Unlike FenvenixClientConnection, this registers nothing in AbstractChannelMap; every
        // call returns a new channel.
        return new LocalPersistentChannel(channelID);
    }

    public static void main(String args[])
    {
        TestFrame.initLookAndFeel();
        JTextArea text = new JTextArea(
                " Is edited by: sample_user\n Euclid is typing\n");
        text.setFont(text.getFont().deriveFont(10F));
        text.setOpaque(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.add(text);
        TestFrame.showTestFrame(panel);
    }

    /**
     * Store for all messages
     */
    private ArrayList allMessages = new ArrayList();

    /**
     * Creates a client awareness model for the given channel and user.
     */
    protected IAwarenessModel createAwarenessModel(IPersistentChannel channel, IUser user)
    {
        ClientAwarenessModel awarenessModel = new ClientAwarenessModel(channel);
        // The model starts from a new AwarenessMap and the given user, which is null if no one has
        // logged in yet.
        awarenessModel.init(new AwarenessMap(), user);
        return awarenessModel;
    }

}
