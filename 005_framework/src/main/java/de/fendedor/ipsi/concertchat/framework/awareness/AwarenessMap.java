/*
 * Keeps awareness infos in one ArrayList, in insertion order. Each query scans the whole list and
 * returns a new ArrayList of matches, so callers can change a result without touching the map.
 * Removal by user or by object deletes every match in a single pass. All matching goes through the
 * null-tolerant equal, so a null ID matches infos whose ID is null. Because the class is
 * Serializable, a whole map can travel inside AwarenessInitMsgResponse.
 */
package de.fendedor.ipsi.concertchat.framework.awareness;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessInfo;
import de.fendedor.ipsi.user.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The awareness infos of a channel, with lookups by user, type and object.
 */
public class AwarenessMap implements Serializable
{

    private ArrayList infos = new ArrayList();

    public void clear()
    {
        infos.clear();
    }

    public void add(IAwarenessInfo info)
    {
        infos.add(info);
    }

    public void remove(IAwarenessInfo info)
    {
        // Uses equals and deletes only the first equal info; an info added twice remains once.
        infos.remove(info);
    }

    public void removeUserInfos(Object userID)
    {
        for (Iterator i = infos.iterator(); i.hasNext();)
        {
            // Iterator.remove is required here; removing through the list while iterating would
            // throw ConcurrentModificationException.
            if (equal(userID, ((IAwarenessInfo) i.next()).getUserID()))
                i.remove();
        }
    }

    public void removeUserInfos(IUser user)
    {
        // Matches on the user's UID; a null user throws NullPointerException.
        removeUserInfos(user.getUID());
    }

    public void removeObjectInfos(Object objectID)
    {
        for (Iterator i = infos.iterator(); i.hasNext();)
        {
            if (equal(objectID, ((IAwarenessInfo) i.next()).getObjectID()))
                i.remove();
        }
    }

    public Collection getInfosForUser(IUser user)
    {
        ArrayList result = new ArrayList();
        for (Iterator i = infos.iterator(); i.hasNext();)
        {
            IAwarenessInfo info = (IAwarenessInfo) i.next();
            if (equal(user.getUID(), info.getUserID()))
                result.add(info);
        }
        return result;
    }

    public Collection getInfosForType(String infoType)
    {
        ArrayList result = new ArrayList();
        for (Iterator i = infos.iterator(); i.hasNext();)
        {
            IAwarenessInfo info = (IAwarenessInfo) i.next();
            if (equal(infoType, info.getInfoType()))
                result.add(info);
        }
        return result;
    }

    public Collection getInfosForObject(Object objectID)
    {
        ArrayList result = new ArrayList();
        for (Iterator i = infos.iterator(); i.hasNext();)
        {
            IAwarenessInfo info = (IAwarenessInfo) i.next();
            if (equal(objectID, info.getObjectID()))
                result.add(info);
        }
        return result;
    }

    private static boolean equal(Object a, Object b)
    {
        // Example: equal(null, null) is true, equal(null, "x") is false, and otherwise a.equals(b)
        // decides.
        return a == null ? b == null : a.equals(b);
    }
}
