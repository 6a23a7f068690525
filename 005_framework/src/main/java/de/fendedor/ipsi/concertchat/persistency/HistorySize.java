/*
 * Pairs a message type with its count, as delivered in the size array of a HistoryAnswer.
 */
package de.fendedor.ipsi.concertchat.persistency;

import java.io.Serializable;

/**
 * The number of history messages of one type.
 */
public class HistorySize implements Serializable
{

    private String type;

    private int size;

    public HistorySize(String type, int size)
    {
        this.type = type;
        this.size = size;
    }

    public String getType()
    {
        return type;
    }

    public int getSize()
    {
        return size;
    }
}
