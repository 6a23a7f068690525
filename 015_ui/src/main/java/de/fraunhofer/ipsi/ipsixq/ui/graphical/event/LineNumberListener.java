package de.fraunhofer.ipsi.ipsixq.ui.graphical.event;

/**
 * Notified when the cursor moves; receives two line offsets and the cursor position as plain ints.
 */
public interface LineNumberListener
{
    /**
     * things to be done after the position of the cursor has changed
     *
     * @param lineStartOffset the offset in which line the newline begins
     * @param lineEndOffset   the offset in which line the newline ends
     * @param pos             the current position of the cursor
     */
    public void positionChanged(int lineStartOffset, int lineEndOffset, int pos);
}
