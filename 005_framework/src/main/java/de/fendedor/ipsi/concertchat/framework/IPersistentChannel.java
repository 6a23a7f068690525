package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.QueryListener;

/**
 * A channel whose messages are kept, so its history can be queried.
 */
public interface IPersistentChannel extends IChannel
{

    /**
     * Sends the request; the answer goes to the listener.
     */
    public void query(QueryListener listener, HistoryRequest historyRequest);
}
