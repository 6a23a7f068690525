package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;

/**
 * A connection between client and server.
 */
public interface IConnection {
    public String getID();
    public ConnectionStatus getStatus();
    public void setStatus(ConnectionStatus status);
    public ConnectionInfo getInfo();
    public void addConnectionStatusListener(IConnectionStatusListener listener);
    public void removeConnectionStatusListener(IConnectionStatusListener listener);
    public void sendMessage(IMessage message);
    /**
     * Sends the request and blocks until its response arrives.
     */
    public IRequestResponseMessage sendRequestAndWait(IRequestResponseMessage request) throws InterruptedException;
    /**
     * Logs off: sends a logout message, waits at most waitTimeout ms for its acknowledgement and
     * shuts the connection down.
     */
    public void logoff(int waitTimeout);
    public void startup() throws Exception;
    public void shutdown();
    public boolean isStarted();
    /**
     * @return the ID of the last message received in sequence, -1 if none
     */
    public long getLastReceivedID();
}
