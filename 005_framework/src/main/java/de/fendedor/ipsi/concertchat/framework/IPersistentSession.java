package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.user.IUser;

import javax.swing.ListModel;

/**
 * A joined session: its channel, its users and their awareness.
 */
public interface IPersistentSession
{

    public IPersistentChannel getChannel();

    public ListModel getUsersInSession();

    /**
     * The user who joined.
     */
    public IUser getUser();

    public IAwarenessModel getAwarenessModel();

    public void leave();
}
