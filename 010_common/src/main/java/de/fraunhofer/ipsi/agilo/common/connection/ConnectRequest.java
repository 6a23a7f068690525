package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * The first message of a client on a new channel. It names the old connection when the client
 * reconnects.
 */
public class ConnectRequest extends AbstractMessage implements IConnectionMessage {
    private static final long serialVersionUID = 1L;

    private final String oldConnectionID;
    private final long lastReceivedMessageID;
    private final String clientHostName;
    private String clientIPAddress;
    private int clientPort;

    /**
     * @param oldConnectionID the ID of the connection to reuse, null for a new connection
     * @param lastReceivedMessageID the ID of the last message the client received
     * @param clientHostName the host name of the client
     */
    public ConnectRequest(String oldConnectionID, long lastReceivedMessageID, String clientHostName) {
        this.oldConnectionID = oldConnectionID;
        this.lastReceivedMessageID = lastReceivedMessageID;
        this.clientHostName = clientHostName;
    }

    public String getOldConnectionID() {
        return oldConnectionID;
    }

    public long getLastReceivedMessageID() {
        return lastReceivedMessageID;
    }

    public String getClientHostName() {
        return clientHostName;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public boolean isReconnectRequest() {
        return oldConnectionID != null;
    }
}
