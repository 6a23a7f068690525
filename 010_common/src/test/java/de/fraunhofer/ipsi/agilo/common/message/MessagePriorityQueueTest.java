/*
 * Checks that MessagePriorityQueue gives out higher getPriority values first and keeps messages of
 * equal priority in the order they were put.
 */
package de.fraunhofer.ipsi.agilo.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MessagePriorityQueueTest {

    static class Msg extends AbstractMessage {
        private final int priority;

        Msg(int priority) {
            this.priority = priority;
        }

        /**
         * The override lets each test message carry the priority given to its constructor.
         */
        public int getPriority() {
            return priority;
        }
    }

    @Test
    public void highestPriorityFirstAndFifoWithinPriority() throws Exception {
        MessagePriorityQueue queue = new MessagePriorityQueue();
        Msg low = new Msg(1), normal1 = new Msg(5), high = new Msg(100), normal2 = new Msg(5), normal3 = new Msg(5);
        queue.put(low);
        queue.put(normal1);
        queue.put(high);
        queue.put(normal2);
        queue.put(normal3);

        assertEquals(5, queue.size());
        // The expected order is 100, then the three messages of priority 5 in put order, then 1.
        assertSame(high, queue.take());
        assertSame(normal1, queue.take());
        assertSame(normal2, queue.take());
        assertSame(normal3, queue.take());
        assertSame(low, queue.take());
    }
}
