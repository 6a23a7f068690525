package de.fendedor.ipsi.chatblocks2.awareness;

import java.io.Serializable;

/**
 * One piece of awareness: what a user does with an object, e.g. "typing".
 */
public interface IAwarenessInfo extends Serializable
{

    public Object getUserID();

    public String getInfoType();

    public Object getObjectID();
}
