package de.fendedor.ipsi.concertchat.framework.session;

import de.fendedor.ipsi.user.UserManager;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A channel's SessionUserList as the server has it, with the login handles of
 * its users, for the clients in the session.
 */
public class SessionUserListMsg extends AbstractMessage
{

    private SessionUserList userList;

    private ArrayList loginHandles = new ArrayList();

    public SessionUserListMsg(SessionUserList userList)
    {
        this.userList = userList;
        for (Iterator i = userList.getList().iterator(); i.hasNext();)
            loginHandles.add(UserManager.getLoginHandleFor(i.next()));
    }

    public SessionUserList getUserList()
    {
        return userList;
    }

    public List getLoginHandles()
    {
        return loginHandles;
    }
}
