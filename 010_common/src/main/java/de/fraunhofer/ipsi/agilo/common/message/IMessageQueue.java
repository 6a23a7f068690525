package de.fraunhofer.ipsi.agilo.common.message;

/**
 * The queue of a message handler.
 */
public interface IMessageQueue {
    public void put(IMessage message);
    /**
     * Blocks until a message is available.
     */
    public IMessage take() throws InterruptedException;
    public int size();
    public void clear();
}
