/*
 * isEmpty is a constant true; toString returns a fixed label.
 */
package de.fendedor.ipsi.chatblocks2.model;

/**
 * Marks a whole document.
 */
public class EmptyMarker implements IMarker
{

    public boolean isEmpty()
    {
        return true;
    }

    public String toString()
    {
        return "EmptyMarker";
    }
}
