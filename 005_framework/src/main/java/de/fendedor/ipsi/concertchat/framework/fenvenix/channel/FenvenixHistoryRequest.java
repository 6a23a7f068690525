/*
 * Wraps a HistoryRequest for the server; a FenvenixHistoryAnswer later takes its connection ID and
 * channel ID from this request.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;

/**
 * Carries a history request to the server.
 */
public class FenvenixHistoryRequest extends AbstractChannelMessage
{

    private HistoryRequest request;

    public FenvenixHistoryRequest(HistoryRequest request)
    {
        this.request = request;
    }

    public HistoryRequest getRequest()
    {
        return request;
    }
}
