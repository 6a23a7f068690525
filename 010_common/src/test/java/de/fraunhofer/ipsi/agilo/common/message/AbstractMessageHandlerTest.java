/*
 * Tests AbstractMessageHandler: delivery to every listener whose filter accepts a message,
 * refusing a duplicate subscription, stopping routing from inside a listener, synchronous request
 * and response, and interrupting threads that wait for a response. Each test builds a handler over
 * a MessageQueue through createHandler, and stop ends routing after each test. Listeners are
 * called apart from the test thread, so flush routes a marker and waits for it before counts are
 * checked.
 */
package de.fraunhofer.ipsi.agilo.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.OrFilter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class AbstractMessageHandlerTest {

    /**
     * The base class is abstract so that a type filter on BaseMsg can be shown to match its
     * subclass.
     */
    static abstract class BaseMsg extends AbstractMessage {
    }

    static class SubMsg extends BaseMsg {
    }

    static class OtherMsg extends AbstractMessage {
    }

    static class Response extends SynchronousMessage {
    }

    static class Request extends SynchronousMessage {
    }

    /**
     * Only flush uses this type, so type filters in the tests never accept the marker.
     */
    static class Marker extends AbstractMessage {
    }

    static class Listener implements IMessageListener {
        final IMessageFilter filter;
        /**
         * The list is copy-on-write because the handler adds messages while the test thread reads
         * them.
         */
        final List received = new CopyOnWriteArrayList();

        Listener(IMessageFilter filter) {
            this.filter = filter;
        }

        public void messageReceived(IMessage message) {
            received.add(message);
        }

        public IMessageFilter getMessageFilter() {
            return filter;
        }
    }

    private AbstractMessageHandler handler;

    /**
     * The handler is stored in the field for stop to use, and setup runs before any subscribe or
     * startRouting.
     */
    private AbstractMessageHandler createHandler(boolean clientSide) {
        handler = new AbstractMessageHandler(clientSide) {
            protected IMessageQueue createMessageQueue() {
                return new MessageQueue();
            }
        };
        handler.setup();
        return handler;
    }

    @After
    public void stop() {
        handler.stopRouting();
    }

    /** Routes one more message through a listener of its own, so all earlier ones are delivered. */
    private void flush() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final Marker marker = new Marker();
        // The marker listener uses ALL_FILTER so the marker is sure to reach it. It stays
        // subscribed afterwards.
        handler.subscribe(new Listener(Filters.ALL_FILTER) {
            public void messageReceived(IMessage message) {
                if (message == marker) {
                    done.countDown();
                }
            }
        });
        handler.handleIncomingMessage(marker);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void messageReachesEveryListenerWhoseFilterAcceptsIt() throws Exception {
        createHandler(false);
        Listener base = new Listener(new MessageTypeFilter(BaseMsg.class));
        Listener sub = new Listener(new MessageTypesFilter(new Class[] { OtherMsg.class, SubMsg.class }));
        Listener other = new Listener(new MessageTypeFilter(OtherMsg.class));
        // One side of the OrFilter matches SubMsg, so the OR accepts it even though NONE_FILTER
        // accepts nothing.
        Listener or = new Listener(new OrFilter(Filters.NONE_FILTER, new MessageTypeFilter(SubMsg.class)));
        Listener none = new Listener(Filters.NONE_FILTER);
        assertTrue(handler.subscribe(base));
        // A second subscription of the same listener returns false and adds no second entry, so
        // base receives exactly one copy below.
        assertFalse(handler.subscribe(base));
        handler.subscribe(sub);
        handler.subscribe(other);
        handler.subscribe(or);
        handler.subscribe(none);
        handler.startRouting();

        SubMsg message = new SubMsg();
        handler.handleIncomingMessage(message);
        flush();

        // BaseMsg's type filter matches the subclass SubMsg, and the types filter lists SubMsg.
        // Neither OtherMsg nor NONE_FILTER matches, and the flush marker matches none of these
        // filters.
        assertEquals(1, base.received.size());
        assertSame(message, base.received.get(0));
        assertEquals(1, sub.received.size());
        assertEquals(1, or.received.size());
        assertEquals(0, other.received.size());
        assertEquals(0, none.received.size());
    }

    @Test
    public void stopRoutingFromListenerDoesNotHang() throws Exception {
        createHandler(false);
        final CountDownLatch stopped = new CountDownLatch(1);
        handler.subscribe(new Listener(Filters.ALL_FILTER) {
            public void messageReceived(IMessage message) {
                // Routing is stopped from inside a listener call, and the test passes only if that
                // call returns so the latch is counted down.
                handler.stopRouting();
                stopped.countDown();
            }
        });
        handler.startRouting();
        handler.handleIncomingMessage(new OtherMsg());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void responseGoesToWaitingThreadNotToListeners() throws Exception {
        createHandler(true);
        Listener all = new Listener(Filters.ALL_FILTER);
        handler.subscribe(all);
        handler.startRouting();
        // The connection echoes every request and then answers it with a response of the same ID.
        final Response response = new Response();
        // The proxy handles every IConnection call as a send of a Request in args[0]. The echoed
        // request goes to the listeners, and then a Response with the same request-response ID
        // answers the waiting sendSyncMessage.
        IConnection connection = (IConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IConnection.class }, (proxy, method, args) -> {
                    handler.handleIncomingMessage((Request) args[0]);
                    response.setRequestResponseID(((Request) args[0]).getRequestResponseID());
                    handler.handleIncomingMessage(response);
                    return null;
                });

        assertSame(response, handler.sendSyncMessage(new Request(), connection));
        flush();
        // The response went to the waiting thread instead of to the listeners, so all holds only
        // the echoed request and the marker.
        assertEquals(2, all.received.size()); // the echoed request and the flush marker
    }

    @Test(timeout = 5000)
    public void interruptWaitingThreadsEndsTheWait() throws Exception {
        createHandler(true);
        handler.startRouting();
        // The silent connection never answers, so sendSyncMessage waits until
        // interruptWaitingThreads ends the wait with an InterruptedException.
        IConnection silent = (IConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IConnection.class }, (proxy, method, args) -> null);
        final CountDownLatch interrupted = new CountDownLatch(1);
        Thread waiter = new Thread() {
            public void run() {
                try {
                    handler.sendSyncMessage(new Request(), silent);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
            }
        };
        waiter.start();
        // repeated, as the waiter may not wait yet
        while (!interrupted.await(50, TimeUnit.MILLISECONDS)) {
            handler.interruptWaitingThreads();
        }
    }
}
