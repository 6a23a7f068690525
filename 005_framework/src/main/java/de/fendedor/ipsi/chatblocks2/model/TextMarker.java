package de.fendedor.ipsi.chatblocks2.model;

/**
 * Marks the characters offset .. offset+length-1 of a text.
 */
public class TextMarker implements IMarker
{

    private int offset;

    private int length;

    public TextMarker(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * The index after the last marked character.
     */
    public int getEnd()
    {
        return offset + length;
    }

    public boolean isEmpty()
    {
        return false;
    }

    public String toString()
    {
        return "TextMarker[" + offset + ", " + length + "]";
    }
}
