package de.fraunhofer.ipsi.agilo.common.message;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;

/**
 * Queues incoming messages and routes each one to the subscribed listeners whose filter
 * accepts it.
 */
public interface IMessageHandler {
    public void startRouting();
    public void stopRouting();
    public boolean subscribe(IMessageListener listener);
    public boolean unsubscribe(IMessageListener listener);
    public void handleIncomingMessage(IMessage message);
    public int getQueueLength();
    /**
     * Sets the priority of the routing thread.
     */
    public void setPriority(int priority);
    /**
     * Sends the message through the connection and blocks until its response arrives.
     * 
     * @throws InterruptedException if the wait was interrupted, e.g. by interruptWaitingThreads()
     */
    public IRequestResponseMessage sendSyncMessage(IRequestResponseMessage message, IConnection connection)
            throws InterruptedException;
    /**
     * Ends the wait of every thread blocked in sendSyncMessage with an InterruptedException.
     */
    public void interruptWaitingThreads() throws InterruptedException;
}
