/*
 * Wraps an unbounded LinkedBlockingQueue as a first-in, first-out message queue, so take blocks
 * until put supplies a message.
 */
package de.fraunhofer.ipsi.agilo.common.message;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A FIFO message queue.
 */
public class MessageQueue implements IMessageQueue {
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

    public void put(IMessage message) {
        // The default capacity is Integer.MAX_VALUE, so add fails only once that many messages
        // wait.
        queue.add(message);
    }

    public IMessage take() throws InterruptedException {
        return (IMessage) queue.take();
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}
