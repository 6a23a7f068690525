package de.fendedor.ipsi.chatblocks2.awareness;

import java.io.Serializable;

/**
 * A change of an awareness model, sent to every member of a channel.
 */
public interface IAwarenessOperation extends Serializable
{

    public void execute(IAwarenessModel model);
}
