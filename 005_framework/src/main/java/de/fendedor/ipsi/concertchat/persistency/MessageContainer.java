/*
 * Wraps a channel message for transport and storage. The channel, type, ID and payload are set at
 * construction, while the time stamp and the global index are set afterwards through setters.
 */
package de.fendedor.ipsi.concertchat.persistency;

import java.io.Serializable;

/**
 * One message of a channel: its payload with channel, type, ID, time stamp and
 * the channel-wide index the server gives it.
 */
public class MessageContainer implements Serializable
{

    private String channelID;

    private String type;

    private String messageID;

    private Object message;

    /**
     * Stays 0 until setTimeStamp is called.
     */
    private long timeStamp;

    /**
     * Stays 0 until setGlobalIndex is called; toString prints it after "#".
     */
    private int globalIndex;

    /** Every message is stored in the channel's history. */
    private boolean persistent = true;

    public MessageContainer(String channelID, String type, String messageID, Object message)
    {
        this.channelID = channelID;
        this.type = type;
        this.messageID = messageID;
        this.message = message;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public void setChannelID(String channelID)
    {
        this.channelID = channelID;
    }

    public String getType()
    {
        return type;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public Object getMessage()
    {
        return message;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public int getGlobalIndex()
    {
        return globalIndex;
    }

    public void setGlobalIndex(int globalIndex)
    {
        this.globalIndex = globalIndex;
    }

    public boolean isPersistent()
    {
        // Always true, as nothing changes the field.
        return persistent;
    }

    public String toString()
    {
        // Example: channel "c1", type "chat", ID "m7" and index 3 give "MessageContainer[c1, chat,
        // m7, #3]"; the payload is left out.
        return "MessageContainer[" + channelID + ", " + type + ", " + messageID + ", #" + globalIndex
                + "]";
    }
}
