package de.fendedor.ipsi.chatblocks2.awareness;

/**
 * Told when an awareness model changed.
 */
public interface IAwarenessListener
{

    public void awarenessChanged(IAwarenessModel model);
}
