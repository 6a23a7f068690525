package de.fraunhofer.ipsi.agilo.common.message;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A message queue that hands out the message with the highest priority first, and messages of
 * the same priority in the order they were put.
 */
public class MessagePriorityQueue implements IMessageQueue {
    private final PriorityBlockingQueue queue = new PriorityBlockingQueue();
    /** Number of messages put so far; orders messages of equal priority */
    private long putCount;

    public synchronized void put(IMessage message) {
        queue.add(new Entry(message, putCount++));
    }

    public IMessage take() throws InterruptedException {
        return ((Entry) queue.take()).message;
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }

    private static class Entry implements Comparable {
        private final IMessage message;
        private final int priority;
        private final long sequence;

        Entry(IMessage message, long sequence) {
            this.message = message;
            this.priority = message.getPriority();
            this.sequence = sequence;
        }

        public int compareTo(Object o) {
            Entry other = (Entry) o;
            if (priority != other.priority) {
                // higher priority first
                return priority > other.priority ? -1 : 1;
            }
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }
}
