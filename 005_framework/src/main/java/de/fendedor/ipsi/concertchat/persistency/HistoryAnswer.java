package de.fendedor.ipsi.concertchat.persistency;

import java.io.Serializable;

/**
 * The answer to a HistoryRequest: messages or, for a size request, sizes per
 * type.
 */
public class HistoryAnswer implements Serializable
{

    private MessageContainer[] channelMessages;

    private HistorySize[] historySizes;

    private String requestType;

    private String requestID;

    /**
     * Either array may be null.
     */
    public HistoryAnswer(MessageContainer[] channelMessages, HistorySize[] historySizes)
    {
        this.channelMessages = channelMessages;
        this.historySizes = historySizes;
    }

    /**
     * Never null: an answer without messages gives an empty array.
     */
    public MessageContainer[] getChannelMessages()
    {
        return channelMessages == null ? new MessageContainer[0] : channelMessages;
    }

    /**
     * The payloads of the messages, in the same order.
     */
    public Object[] getMessages()
    {
        MessageContainer[] containers = getChannelMessages();
        Object[] messages = new Object[containers.length];
        for (int i = 0; i < containers.length; i++)
        {
            messages[i] = containers[i].getMessage();
        }
        return messages;
    }

    public HistorySize[] getHistorySizes()
    {
        return historySizes;
    }

    public String getRequestType()
    {
        return requestType;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public String getRequestID()
    {
        return requestID;
    }

    public void setRequestID(String requestID)
    {
        this.requestID = requestID;
    }
}
