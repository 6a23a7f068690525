/*
 * Tests the outgoing buffer of the NIO connection and an exchange between two connected ends. The
 * first test drives NIOOutBuffer directly through copy, compact and acknowledge. The second test
 * wraps both sides of a loopback socket pair in an End, and each End drops the first copy of
 * message ID 5 it receives. One I/O thread moves both ends' data through small buffers. The test
 * then checks that each side got all of the peer's messages exactly once and in order.
 */
package de.fraunhofer.ipsi.agilo.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.IMessageQueue;
import de.fraunhofer.ipsi.agilo.common.message.MessageQueue;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class AbstractPingNIOConnectionTest {
    /**
     * This is the number of messages sent in each direction, and both the wait loop and the
     * expected lists depend on it.
     */
    private static final int COUNT = 40;

    /**
     * The payload is a sequence number, which the receiving listener records.
     */
    static class Numbered extends AbstractMessage {
        final int number;

        Numbered(int number) {
            this.number = number;
        }
    }

    /** One end; it loses the message with ID 5 once, so the other end has to rewind. */
    static class End extends AbstractPingNIOConnection {
        /**
         * The list is copy-on-write because the listener adds to it on the handler's side while
         * the test thread polls its size.
         */
        final List received = new CopyOnWriteArrayList();
        private final AbstractMessageHandler handler = new AbstractMessageHandler(false) {
            protected IMessageQueue createMessageQueue() {
                return new MessageQueue();
            }
        };
        /**
         * This flag is set when ID 5 is dropped, so only the first arrival is lost and the copy
         * sent again passes. The test asserts that it is set on both ends.
         */
        private boolean lost;

        End(SocketChannel channel, String id) throws Exception {
            super(channel, new DefaultMarshaller());
            // The channel is non-blocking, so performRead and performWrite on the shared I/O
            // thread return when there is nothing to read or no room to write.
            channel.configureBlocking(false);
            setID(id);
            // The timeout is long and timedOut is empty, so a slow run cannot disturb the
            // exchange.
            setConnectionTimeout(60000);
            handler.subscribe(new IMessageListener() {
                public void messageReceived(IMessage message) {
                    received.add(new Integer(((Numbered) message).number));
                }

                public IMessageFilter getMessageFilter() {
                    return new MessageTypeFilter(Numbered.class);
                }
            });
            handler.startRouting();
            startup();
        }

        protected IMessageHandler createMessageHandler() {
            return handler;
        }

        protected void timedOut() {
        }

        /**
         * Returning before super.messageReceived means the base class never sees this copy. The
         * messages after it therefore arrive with a gap after ID 4.
         */
        protected void messageReceived(IMessage message) throws InterruptedException {
            if (message.getID() == 5 && !lost) {
                lost = true;
                return;
            }
            super.messageReceived(message);
        }

        void stop() {
            shutdown();
            handler.stopRouting();
        }
    }

    /** The peer acknowledges a message that was counted as only partly written. */
    @Test
    public void copyingGoesOnAfterAcknowledgementPastTheCopyPosition() {
        NIOOutBuffer out = new NIOOutBuffer(null);
        for (int i = 0; i < 3; i++) {
            out.addMessage(i, new byte[10]);
        }
        // Each message is 10 bytes, so 15 bytes end the copy halfway through the second message.
        // That second message is the partly written one the test needs.
        ByteBuffer buffer = ByteBuffer.allocate(15);
        out.copy(buffer);
        out.compact(15);
        out.removeAcknowledgedMessages(2);
        buffer.clear();
        out.copy(buffer);
        // The copy yields the whole of the one remaining 10-byte message instead of resuming
        // inside an acknowledged one.
        assertEquals(10, buffer.position());
    }

    @Test(timeout = 20000)
    public void endsExchangeMessagesInOrderAcrossRewind() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open();
        // Port 0 lets the system choose a free port, and getLocalAddress passes that port to the
        // connecting side.
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        final End a = new End(SocketChannel.open(server.getLocalAddress()), "A");
        final End b = new End(server.accept(), "B");
        server.close();

        // A single thread alternates writes and reads for both ends and reuses one write buffer
        // and one read buffer for every call.
        Thread io = new Thread() {
            public void run() {
                // small buffers, so frames are cut across writes and reads
                ByteBuffer write = ByteBuffer.allocate(100);
                ByteBuffer read = ByteBuffer.allocate(150);
                try {
                    while (!isInterrupted()) {
                        a.performWrite(write);
                        b.performWrite(write);
                        a.performRead(read);
                        b.performRead(read);
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    // stopped
                }
            }
        };
        io.start();
        for (int i = 0; i < COUNT; i++) {
            a.sendMessage(new Numbered(i));
            b.sendMessage(new Numbered(1000 + i));
        }
        while (a.received.size() < COUNT || b.received.size() < COUNT) {
            Thread.sleep(10);
        }
        // The interrupt ends the loop, either at the check or through an InterruptedException from
        // sleep. The join makes sure no I/O is still running when the ends stop.
        io.interrupt();
        io.join();
        a.stop();
        b.stop();

        List expectedAtB = new ArrayList();
        List expectedAtA = new ArrayList();
        for (int i = 0; i < COUNT; i++) {
            expectedAtB.add(new Integer(i));
            expectedAtA.add(new Integer(1000 + i));
        }
        // B must hold 0..39 in order, each exactly once. This means ID 5 arrived again after the
        // drop and no later message was delivered twice.
        assertEquals(expectedAtB, b.received);
        assertEquals(expectedAtA, a.received);
        assertTrue(a.lost && b.lost);
        // A's last received ID is that of B's final message, the 40th one, at index COUNT - 1.
        assertEquals(COUNT - 1, a.getLastReceivedID());
        assertEquals(ConnectionStatus.DISCONNECTED, a.getStatus());
    }
}
