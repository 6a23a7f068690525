package de.fendedor.ipsi.concertchat.persistency;

import de.fraunhofer.ipsi.agilo.common.util.IDGenerator;

import java.io.Serializable;

/**
 * A query on a channel's history. The request type is one of HistoryComplete,
 * HistoryLastNMessages, HistorySinceMessageID, HistorySinceTime, HistorySize
 * and HistoryElement; optParameter is its argument (n, a message ID, a time in
 * ms). Only messages before beforeMessageID are answered.
 */
public class HistoryRequest implements Serializable
{

    private String channelID;

    private String requestType;

    private String[] messageTypes;

    private String beforeMessageID;

    private String optParameter;

    /** Pairs the answer with this request. */
    private String requestID = IDGenerator.newID();

    public HistoryRequest(String channelID, String requestType, String[] messageTypes,
            String beforeMessageID, String optParameter)
            {
        this.channelID = channelID;
        this.requestType = requestType;
        this.messageTypes = messageTypes;
        this.beforeMessageID = beforeMessageID;
        this.optParameter = optParameter;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public String getRequestType()
    {
        return requestType;
    }

    public String[] getMessageTypes()
    {
        return messageTypes;
    }

    public String getBeforeMessageID()
    {
        return beforeMessageID;
    }

    public String getOptParameter()
    {
        return optParameter;
    }

    public String getRequestID()
    {
        return requestID;
    }
}
