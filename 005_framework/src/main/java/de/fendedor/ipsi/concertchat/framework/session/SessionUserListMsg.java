package de.fendedor.ipsi.concertchat.framework.session;

import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.user.UserManager;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ObjectID of a channel's SessionUserList and the login handles of its
 * users as the server has them, for the clients in the session.
 */
public class SessionUserListMsg extends AbstractMessage
{

    private ObjectID objectID;

    private ArrayList loginHandles = new ArrayList();

    public SessionUserListMsg(SessionUserList userList)
    {
        this.objectID = userList.getObjectID();
        for (Iterator i = userList.getList().iterator(); i.hasNext();)
            loginHandles.add(UserManager.getLoginHandleFor(i.next()));
    }

    public ObjectID getObjectID()
    {
        return objectID;
    }

    public List getLoginHandles()
    {
        return loginHandles;
    }
}
