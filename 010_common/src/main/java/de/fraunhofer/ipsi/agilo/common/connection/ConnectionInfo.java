/*
 * Counts the bytes and messages a connection moved in each direction.
 * AbstractHttpConnection.performRead feeds incomingData and HttpOutBuffer.write feeds
 * outgoingData, and each call notifies the observers. AbstractConnection.sendMessage sets the
 * number of messages still waiting after each send.
 */
package de.fraunhofer.ipsi.agilo.common.connection;

import java.util.Observable;

/**
 * Traffic statistics of a connection. Observers are notified when data came in or went out.
 */
public class ConnectionInfo extends Observable {
    private String connectionID;
    private long bytesIn;
    private long bytesOut;
    private int msgsIn;
    private int msgsOut;
    /**
     * Holds the size of the out buffer as last reported, so it is a snapshot and not a running
     * total.
     */
    private long msgsOutWaiting;

    public ConnectionInfo(String connectionID) {
        this.connectionID = connectionID;
    }

    public synchronized String getConnectionID() {
        return connectionID;
    }

    public synchronized void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public synchronized long getBytesIn() {
        return bytesIn;
    }

    public synchronized long getBytesOut() {
        return bytesOut;
    }

    public synchronized int getMsgsIn() {
        return msgsIn;
    }

    public synchronized int getMsgsOut() {
        return msgsOut;
    }

    public synchronized long getMsgsOutWaiting() {
        return msgsOutWaiting;
    }

    public synchronized void setMsgsOutWaiting(long msgsOutWaiting) {
        this.msgsOutWaiting = msgsOutWaiting;
    }

    /**
     * The counters change under the lock, but observers are notified after it is released, so
     * their callbacks run without holding it. setChanged must come first, or Observable skips the
     * notification.
     */
    public void incomingData(long bytes, int msgs) {
        synchronized (this) {
            bytesIn += bytes;
            msgsIn += msgs;
        }
        setChanged();
        notifyObservers();
    }

    public void outgoingData(long bytes, int msgs) {
        synchronized (this) {
            bytesOut += bytes;
            msgsOut += msgs;
        }
        setChanged();
        notifyObservers();
    }
}
