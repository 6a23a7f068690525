package de.fraunhofer.ipsi.agilo.common.message;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message handler with one routing thread. The thread takes the messages from the queue and
 * delivers each one to every subscribed listener whose filter accepts it.
 * <p>
 * On the client side, a response to a request sent by {@link #sendSyncMessage(IRequestResponseMessage, IConnection)}
 * goes to the thread waiting for it, not to the listeners.
 */
public abstract class AbstractMessageHandler implements IMessageHandler {
    private static final ILogger log = LogFactory.getLogger(AbstractMessageHandler.class);

    /** Whether this handler works on the client side (synchronous requests) */
    private final boolean clientSide;
    private IMessageQueue queue;
    /** Copy on write, because modules subscribe while messages are being routed */
    private final List listeners = new CopyOnWriteArrayList();
    /** The routing thread; null while not routing */
    private volatile Thread router;
    private int priority = Thread.NORM_PRIORITY;
    /** Request/response ID (String) to the Waiter of the thread blocked in sendSyncMessage */
    private final Map waiters = new HashMap();
    private long requestCount;

    /**
     * @param clientSide true on the client side, where synchronous requests are sent and their
     *        responses are handed to the waiting threads
     */
    protected AbstractMessageHandler(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /**
     * Creates the message queue.
     */
    public synchronized void setup() {
        queue = createMessageQueue();
    }

    protected abstract IMessageQueue createMessageQueue();

    private synchronized IMessageQueue getQueue() {
        if (queue == null) {
            setup();
        }
        return queue;
    }

    public synchronized void startRouting() {
        if (router != null) {
            return;
        }
        router = new Thread(clientSide ? "ResponseRouter" : "MessageRouter") {
            public void run() {
                route();
            }
        };
        router.setDaemon(true);
        router.setPriority(priority);
        router.start();
        log.debug("Routing started: " + router.getName());
    }

    /**
     * Stops the routing thread. When called by a listener on the routing thread itself, the
     * thread ends after the current message; it is not joined, as it would wait for itself.
     */
    public void stopRouting() {
        final Thread oldRouter;
        synchronized (this) {
            oldRouter = router;
            router = null;
        }
        if (oldRouter == null || oldRouter == Thread.currentThread()) {
            return;
        }
        oldRouter.interrupt();
        try {
            oldRouter.join();
            log.debug("Routing stopped: " + oldRouter.getName());
        } catch (InterruptedException e) {
            log.warn("Interrupted while waiting for " + oldRouter.getName() + " to stop", e);
        }
    }

    private void route() {
        final Thread current = Thread.currentThread();
        while (router == current) {
            final IMessage message;
            try {
                message = getQueue().take();
            } catch (InterruptedException e) {
                break;
            }
            routeMessage(message);
        }
    }

    private void routeMessage(IMessage message) {
        if (clientSide && message instanceof IRequestResponseMessage
                && deliverResponse((IRequestResponseMessage) message)) {
            return;
        }
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            final IMessageListener listener = (IMessageListener) it.next();
            try {
                if (listener.getMessageFilter().accept(message)) {
                    listener.messageReceived(message);
                }
            } catch (Throwable t) {
                handleThrowable(message, listener, t);
            }
        }
    }

    /**
     * Called when a listener throws while processing a message. Logs the throwable.
     */
    protected void handleThrowable(IMessage message, IMessageListener listener, Throwable t) {
        log.error("Listener " + listener + " failed to process message " + message, t);
    }

    public boolean subscribe(IMessageListener listener) {
        return ((CopyOnWriteArrayList) listeners).addIfAbsent(listener);
    }

    public boolean unsubscribe(IMessageListener listener) {
        return listeners.remove(listener);
    }

    public void handleIncomingMessage(IMessage message) {
        getQueue().put(message);
    }

    public int getQueueLength() {
        return getQueue().size();
    }

    public synchronized void setPriority(int priority) {
        this.priority = priority;
        if (router != null) {
            router.setPriority(priority);
        }
    }

    public IRequestResponseMessage sendSyncMessage(IRequestResponseMessage message, IConnection connection)
            throws InterruptedException {
        final Waiter waiter = new Waiter(message.getClass());
        final String id;
        synchronized (waiters) {
            id = String.valueOf(++requestCount);
            waiters.put(id, waiter);
        }
        message.setRequestResponseID(id);
        try {
            connection.sendMessage(message);
            return waiter.await();
        } finally {
            synchronized (waiters) {
                waiters.remove(id);
            }
        }
    }

    /**
     * Hands the response to the thread waiting for it. A message of the request's own class is
     * the request coming back (e.g. from an echoing module), not its response.
     * 
     * @return false if no thread waits for it
     */
    private boolean deliverResponse(IRequestResponseMessage response) {
        final Waiter waiter;
        synchronized (waiters) {
            waiter = (Waiter) waiters.get(response.getRequestResponseID());
        }
        if (waiter == null || waiter.requestClass == response.getClass()) {
            return false;
        }
        waiter.deliver(response);
        return true;
    }

    public void interruptWaitingThreads() throws InterruptedException {
        synchronized (waiters) {
            for (Iterator it = waiters.values().iterator(); it.hasNext();) {
                ((Waiter) it.next()).interrupt();
            }
        }
    }

    /**
     * The response a thread waits for in sendSyncMessage.
     */
    private static class Waiter {
        private final Class requestClass;
        private IRequestResponseMessage response;
        private boolean interrupted;

        Waiter(Class requestClass) {
            this.requestClass = requestClass;
        }

        synchronized IRequestResponseMessage await() throws InterruptedException {
            while (response == null) {
                if (interrupted) {
                    throw new InterruptedException("Waiting for response interrupted");
                }
                wait();
            }
            return response;
        }

        synchronized void deliver(IRequestResponseMessage response) {
            this.response = response;
            notifyAll();
        }

        synchronized void interrupt() {
            interrupted = true;
            notifyAll();
        }
    }
}
