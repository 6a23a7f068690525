/*
 * Connects the chat framework to a BasicClient. The constructor installs a FenvenixChannelMap as
 * the process-wide channel map, then builds the login, channel, session-join, replication and
 * user-factory modules and starts the client with them, so login, logout and the session calls
 * reach those modules. Channel registration goes through the shared channel map. Chat messages and
 * history requests are wrapped in message objects and written to the client's connection. The
 * nested client also watches its connection and ends the process if the connection registers again
 * under a different ID.
 */
package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixChannelMap;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryRequest;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelModule;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.ClientLoginModule;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionJoinModule;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.framework.user.client.FenvenixClientUserFactory;
import de.fendedor.ipsi.replication.client.ReplicationModule;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.client.main.BasicClient;
import de.fraunhofer.ipsi.agilo.client.module.IClientModule;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This is the base class for the client connection to an fenvenix based server.
 * <p>
 * </p>
 * It sends Chat messages in form of {@link de.fendedor.ipsi.
 * concertchat.framework.fenvenix.channel.ChannelMessage} objects and
 * {@link de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryRequest}.
 */
public class FenvenixClientConnection extends AbstractClientConnection
{

    private SessionJoinModule sessionModule;
    private ClientLoginModule clientLoginModule;
    private FenvenixClient client;
    private URL fenvenixServerURL = null;

    public FenvenixClientConnection()
    {
        super();
        // Installed before the client starts, replacing any earlier process-wide map; channels
        // registered in an earlier map can no longer be reached through getChannelMap.
        FenvenixChannelMap channelMap = new FenvenixChannelMap();
        AbstractChannelMap.setChannelMap(channelMap);
        // createModules also fills clientLoginModule and sessionModule, so those fields are only
        // set after this line. The FenvenixClient constructor starts the client at once. Because this
        // runs in the constructor, overrides of the create methods run before a subclass's own
        // fields are initialised.
        client = new FenvenixClient(createModules());
    }

    /**
     * clientLoginModule was set by createModules during construction; the observer passed in is
     * the wrapper built by AbstractClientConnection.login.
     */
    protected void doLogin(String handle, String password, final boolean asGuest,
            Map groupsMap, final ILoginObserver loginObserver)
    {
        clientLoginModule.login(handle, password, asGuest, groupsMap, loginObserver);
    }

    public void logout()
    {
        // Sends a logout for the handle of the last login attempt, and only after a successful
        // login; otherwise the call does nothing.
        if (isLoggedIn())
        {
            clientLoginModule.logout(getLoginHandle());
        }
    }

    public URL getServerURL()
    {
        if (fenvenixServerURL == null)
        {
            try
            {
                String serverHostname = SystemProperties.getProperty("fenvenix.webserver.name",
                        "localhost");
                String serverPort = SystemProperties.getProperty("fenvenix.webserver.port",
                        "80");
                String serverURLString = "http://"
                        + serverHostname
                        + ("80".equals(serverPort) ? "" : ":"
                                + serverPort)
                        + "/";
                fenvenixServerURL = new URL(serverURLString);
            }
            catch (MalformedURLException e)
            {
                Log.debug("fenvenix server host and port are not properly configured");
            }
        }

        return fenvenixServerURL;
    }

    /**
     * @return Returns the client.
     */
    public BasicClient getClient()
    {
        // Returns the nested FenvenixClient that the constructor started.
        return client;
    }

    /**
     * Allows access to the internal sessionModule (e.g. for adding session
     * listeners etc.)
     * 
     * @return the sessionModule
     */
    public SessionJoinModule getSessionModule()
    {
        return sessionModule;
    }

    /**
     * @return the clientLoginModule
     */
    public ClientLoginModule getClientLoginModule()
    {
        return clientLoginModule;
    }


    /**
     * @see IClientConnection#joinSession(java.lang.String, java.lang.String,
     *      ISessionJoinObserver)
     */
    public void joinSession(String channelID, String applicationName,
            ISessionJoinObserver observer)
    {
        // Delegates to the session-join module created in createModules; nothing is returned to
        // the caller.
        sessionModule.tryToJoin(channelID, applicationName, observer);
    }

    /**
     * @see IClientConnection#leaveSession(java.lang.String)
     */
    public void leaveSession(String channelID)
    {
        sessionModule.leaveSession(channelID);
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#registerForPersistentChannel(java.lang.String)
     */
    public IPersistentChannel registerForPersistentChannel(String channelID)
    {
        // With true, a newly created channel is a DefaultPersistentChannel. If the ID was first
        // registered as a plain channel, tryToJoin returns that existing channel and this cast
        // throws ClassCastException.
        return (IPersistentChannel) AbstractChannelMap.getChannelMap().tryToJoin(
                channelID,
                true);
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#registerForChannel(java.lang.String)
     */
    public IChannel registerForChannel(String channelID)
    {
        return AbstractChannelMap.getChannelMap().tryToJoin(channelID, false);
    }

    public void sendMessage(IMessage message)
    {
        // Every outgoing message goes through the running client's connection, including the
        // wrapped chat messages and history requests.
        client.getConnection().sendMessage(message);
    }

    protected Map createModules()
    {
        // The keys are the plugin names under which FenvenixClient registers each module. This method
        // also sets the clientLoginModule and sessionModule fields used by login, logout and the
        // session methods.
        HashMap modulesMap = new HashMap();
        // The login module is created and stored first and the session module after it. Each
        // module goes under a fixed key, so a subclass that overrides a create method still has
        // its module registered under the same name.
        clientLoginModule = createLoginModule();
        modulesMap.put("login", clientLoginModule);
        modulesMap.put("channel", createChannelModule());
        sessionModule = createSessionModule();
        modulesMap.put("sessionJoin", sessionModule);

        modulesMap.put("replicationModule", createReplicationModule());
        modulesMap.put("userFactoryModule", createUserFactoryModule());
        return modulesMap;
    }

    protected FenvenixClientUserFactory createUserFactoryModule()
    {
        return new FenvenixClientUserFactory();
    }

    protected ReplicationModule createReplicationModule()
    {
        return new ReplicationModule();
    }

    protected SessionJoinModule createSessionModule()
    {
        return new SessionJoinModule();
    }

    protected ChannelModule createChannelModule()
    {
        return new ChannelModule();
    }

    protected ClientLoginModule createLoginModule()
    {
        return new ClientLoginModule();
    }

    /**
     * A BasicClient that registers a given map of modules as plugins and starts its life cycle as
     * soon as it is constructed.
     */
    protected static class FenvenixClient extends BasicClient
    {

        private Map modulesMap;

        /**
         * @param modulesMap
         *            the modules to register, keyed by name
         */
        public FenvenixClient(Map modulesMap)
        {
            super();

            // Must be assigned before startClient, because registerPlugins iterates this map and
            // would fail on null.
            this.modulesMap = modulesMap;
            startClient();
        }


        protected IConnection createConnection(String host,
                int port)
        {
            final IConnection createConnection = super.createConnection(host, port);
            // Each created connection gets its own listener, and each listener keeps its own
            // first-seen ID.
            createConnection.addConnectionStatusListener(new IConnectionStatusListener()
            {

                String id = null;

                public void statusChanged(IConnection c,
                        ConnectionStatus oldStatus, ConnectionStatus newStatus)
                {
                    // The first REGISTERED status records the connection ID; a later REGISTERED
                    // with the same ID does nothing.
                    if (newStatus == ConnectionStatus.REGISTERED)
                    {
                        if (id == null)
                        {
                            id = c.getID();
                        }
                        else
                        {
                            // registered again under a different connection ID
                            if (!c.getID().equals(id))
                            {
                                log.info("Wech mit dir!");

                                // The client is shut down first. The modal dialog then blocks
                                // until the user closes it, and only after that does the process
                                // exit.
                                shutdown();
                                JOptionPane.showMessageDialog(null,
                                        "System failure! \nPlease restart the client.",//$NON-NLS-1$
                                        "Error",//$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE);
                                System.exit(217);
                            }
                        }
                    }

                }
            });
            return createConnection;
        }

        protected void registerPlugins()
        {
            // Base plugins come first, then every module from the map under its key, such as
            // "login" or "sessionJoin".
            super.registerPlugins();
            Iterator entryIterator = modulesMap.entrySet().iterator();
            while (entryIterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                registerPlugin((String) entry.getKey(), (IClientModule) entry.getValue());
            }
        }

        protected void startClient()
        {
            // System properties are expanded and the logger is set up before the life cycle
            // starts.
            SystemProperties.expandProperties(System.getProperties());
            // The inherited log field is set here, before the life cycle starts; the catch blocks
            // below and the connection status listener write to it.
            log = LogFactory.getLogger(BasicClient.class);
            SystemHelper.dumpProperties();
            try
            {
                // Failures are reported, not rethrown, so this constructor and
                // FenvenixClientConnection's constructor return normally even when startup failed.
                Main.startLifeCycle(this);
            }
            catch (Exception e)
            {
                // handle exception explicitly
                SecurityManager sm = System.getSecurityManager();
                // With a security manager installed, the failure goes to that manager's thread
                // group as an uncaught exception of the current thread; otherwise it is logged as
                // fatal.
                if (sm != null)
                {
                    ThreadGroup threadGroup = sm.getThreadGroup();
                    threadGroup.uncaughtException(Thread.currentThread(), e);
                }
                else
                {
                    log.fatal("### An uncaught exception occurred during client startup",
                            e);
                }
            }
            catch (Throwable error)
            {
                // handle error explicitly
                SecurityManager sm = System.getSecurityManager();
                // This branch catches Errors and other Throwables that aren't Exceptions and
                // reports them the same way.
                if (sm != null)
                {
                    ThreadGroup threadGroup = sm.getThreadGroup();
                    threadGroup.uncaughtException(Thread.currentThread(), error);
                }
                else
                {
                    log.fatal("### An uncaught error occurred during client startup",
                            error);
                }
            }

        }
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#sendMessage(de.fendedor.ipsi.concertchat.
     *      persistency.MessageContainer)
     */
    public void sendMessage(MessageContainer messageContainer)
    {
        // ChannelMessage is passed to the IMessage overload, which sends it through the client's
        // connection.
        sendMessage(new ChannelMessage(messageContainer));
    }

    /**
     * @see de.fendedor.ipsi.concertchat.framework.IClientConnection#sendRequest(de.fendedor.ipsi.concertchat.
     *      persistency.HistoryRequest)
     */
    public void sendRequest(HistoryRequest historyRequest)
    {
        // History requests are sent the same way, wrapped in an FenvenixHistoryRequest.
        sendMessage(new FenvenixHistoryRequest(historyRequest));
    }
}
