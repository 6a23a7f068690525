package de.fendedor.ipsi.concertchat.persistency;

import de.fendedor.ipsi.concertchat.framework.AbstractChannel;
import de.fendedor.ipsi.concertchat.framework.IPersistentChannel;

import java.util.HashMap;

/**
 * A channel with a history: each query's answer goes to the listener given
 * with it.
 */
public abstract class AbstractPersistentChannel extends AbstractChannel implements
        IPersistentChannel
{

    /** request ID -> QueryListener of the queries not answered yet */
    private HashMap listeners = new HashMap();

    public AbstractPersistentChannel(String channelID)
    {
        super(channelID);
    }

    public void query(QueryListener listener, HistoryRequest historyRequest)
    {
        synchronized (listeners)
        {
            listeners.put(historyRequest.getRequestID(), listener);
        }
        sendRequest(historyRequest);
    }

    /**
     * Passes the answer to the listener of its request, once.
     */
    public void answerReceived(HistoryAnswer answer)
    {
        if (answer == null)
        {
            return;
        }
        QueryListener listener;
        synchronized (listeners)
        {
            listener = (QueryListener) listeners.remove(answer.getRequestID());
        }
        if (listener != null)
        {
            listener.answerReceived(answer);
        }
    }

    protected abstract void sendRequest(HistoryRequest historyRequest);
}
