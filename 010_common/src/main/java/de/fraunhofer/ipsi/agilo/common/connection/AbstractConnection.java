package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.AbstractLifeCycle;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutACKMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base class of connections. Outgoing messages are numbered from 0; incoming messages are
 * handed to the message handler in the order of their IDs.
 * <p>
 * The out buffer and the message handler are created on first use, so a connection can send
 * and receive without being started.
 */
public abstract class AbstractConnection extends AbstractLifeCycle implements IConnection {
    private static final ILogger log = LogFactory.getLogger(AbstractConnection.class);

    private final IMarshaller marshaller;
    private final ConnectionInfo info;
    private String id;
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private final List statusListeners = new ArrayList();
    private IConnectionOutBuffer outBuffer;
    private IMessageHandler messageHandler;
    /** ID of the last message sent that is no connection message */
    private long lastSentID = -1;
    /** ID of the last message received in sequence */
    private volatile long lastReceivedID = -1;
    /** Opened when the LogoutACKMessage arrives */
    private volatile CountDownLatch logoutLatch;

    protected AbstractConnection(IMarshaller marshaller) {
        this.marshaller = marshaller;
        this.info = new ConnectionInfo(null);
    }

    public String getID() {
        return id;
    }

    protected void setID(String id) {
        this.id = id;
        info.setConnectionID(id);
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * Sets the status and notifies the listeners if it changed.
     */
    public void setStatus(ConnectionStatus newStatus) {
        final ConnectionStatus oldStatus;
        final List listeners;
        synchronized (statusListeners) {
            oldStatus = status;
            if (oldStatus == newStatus) {
                return;
            }
            status = newStatus;
            // a copy, as listeners remove themselves in the callback
            listeners = new ArrayList(statusListeners);
        }
        log.debug("Connection " + getID() + ": " + oldStatus + " -> " + newStatus);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IConnectionStatusListener) it.next()).statusChanged(this, oldStatus, newStatus);
        }
    }

    public void addConnectionStatusListener(IConnectionStatusListener listener) {
        synchronized (statusListeners) {
            statusListeners.add(listener);
        }
    }

    public void removeConnectionStatusListener(IConnectionStatusListener listener) {
        synchronized (statusListeners) {
            statusListeners.remove(listener);
        }
    }

    public ConnectionInfo getInfo() {
        return info;
    }

    public IMarshaller getMarshaller() {
        return marshaller;
    }

    protected synchronized IConnectionOutBuffer getOutBuffer() {
        if (outBuffer == null) {
            outBuffer = createOutBuffer();
        }
        return outBuffer;
    }

    protected abstract IConnectionOutBuffer createOutBuffer();

    public synchronized IMessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = createMessageHandler();
        }
        return messageHandler;
    }

    protected abstract IMessageHandler createMessageHandler();

    /**
     * Called on every startup.
     */
    protected void initialize() {
    }

    protected void doStartup() throws Exception {
        initialize();
    }

    /**
     * Shuts the connection down and sets it DISCONNECTED.
     */
    public void shutdown() {
        super.shutdown();
        setStatus(ConnectionStatus.DISCONNECTED);
    }

    /**
     * Numbers the message and hands it to {@link #doSendMessage(IMessage)}.
     */
    public synchronized void sendMessage(IMessage message) {
        setMessageID(message);
        setConnectionIDIfAvailable(message);
        doSendMessage(message);
        info.setMsgsOutWaiting(getOutBuffer().getWaitingMessagesCount());
    }

    protected abstract void doSendMessage(IMessage message);

    /**
     * Gives the message the next ID, unless it is a connection message.
     */
    protected synchronized void setMessageID(IMessage message) {
        if (!(message instanceof IConnectionMessage)) {
            message.setID(++lastSentID);
        }
    }

    /**
     * Takes back the ID that {@link #setMessageID(IMessage)} gave to a message that could not be
     * sent, so the next message gets it and the receiver sees no gap.
     */
    protected synchronized void unsetMessageID(IMessage message) {
        if (!(message instanceof IConnectionMessage)) {
            lastSentID--;
        }
    }

    protected void setConnectionIDIfAvailable(IMessage message) {
        if (message.getConnectionID() == null && getID() != null) {
            message.setConnectionID(getID());
        }
    }

    /**
     * Hands the next message in sequence to the message handler, drops messages received before
     * and passes messages that come too early to {@link #processUnregularMessage(IMessage)}.
     */
    protected void messageReceived(IMessage message) throws InterruptedException {
        final long expectedID = lastReceivedID + 1;
        if (message.getID() == expectedID) {
            lastReceivedID = expectedID;
            marshaller.setMarshalLastMsgReceivedID(expectedID);
            setConnectionIDIfAvailable(message);
            if (message instanceof LogoutACKMessage && logoutLatch != null) {
                logoutLatch.countDown();
            }
            getMessageHandler().handleIncomingMessage(message);
        } else if (message.getID() < expectedID) {
            log.debug("Dropping message received before: [" + message.getID() + "] " + message);
        } else {
            processUnregularMessage(message);
        }
    }

    /**
     * Called for a message whose ID is beyond the next one expected. Logs it.
     */
    protected void processUnregularMessage(IMessage message) {
        log.warn("Unexpected message: [" + message.getID() + "] but expected ID " + (lastReceivedID + 1));
    }

    public long getLastReceivedID() {
        return lastReceivedID;
    }

    /**
     * @throws IllegalStateException if called on a thread named in
     *         {@link #getForbiddenSynchMessageThreadNames()}
     */
    public IRequestResponseMessage sendRequestAndWait(IRequestResponseMessage request) throws InterruptedException {
        final String threadName = Thread.currentThread().getName();
        if (getForbiddenSynchMessageThreadNames().contains(threadName)) {
            throw new IllegalStateException("Synchronous requests are not allowed on thread " + threadName);
        }
        return getMessageHandler().sendSyncMessage(request, this);
    }

    /**
     * @return the names of the threads that must not send synchronous requests
     */
    protected List getForbiddenSynchMessageThreadNames() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Sends a LogoutMessage, waits up to waitTimeout ms for the ACK and shuts down. A connection
     * that is not started (logged off before, or shut down by NIOConnectionToServer in a restart)
     * has nothing to log off.
     */
    public void logoff(int waitTimeout) {
        if (!isStarted()) {
            return;
        }
        logoutLatch = new CountDownLatch(1);
        setStatus(ConnectionStatus.LOGGING_OFF);
        sendMessage(new LogoutMessage());
        try {
            if (!logoutLatch.await(waitTimeout, TimeUnit.MILLISECONDS)) {
                log.warn("No LogoutACKMessage within " + waitTimeout + " ms");
            }
        } catch (InterruptedException e) {
            log.warn("Interrupted while waiting for LogoutACKMessage");
        }
        shutdown();
    }

    /**
     * Forgets all messages sent and received, e.g. when the remote side is a new connection.
     */
    protected synchronized void reset() {
        getOutBuffer().clear();
        lastSentID = -1;
        lastReceivedID = -1;
        marshaller.reset();
        marshaller.setMarshalLastMsgReceivedID(-1);
    }
}
