/*
 * Keeps a channel's member UIDs in a replicated SharedCollection stored in the "users" slot. Each
 * channel's list has an ObjectID derived from the channel ID, so lookup can find it in the
 * ObjectReference registry and other code can address it by channel alone.
 */
package de.fendedor.ipsi.concertchat.framework.session;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.replication.common.SharedObject;
import de.fendedor.ipsi.user.UserManager;

import java.util.Map;

/**
 * The UIDs of the users in one session (channel).
 */
public class SessionUserList extends SharedObject
{

    private static final String USERS_SLOTNAME = "users";

    private static final String OID_PREFIX = "SessionUserList:";

    public SessionUserList()
    {
    }

    public SessionUserList(ObjectID id)
    {
        super(id);
    }

    public SessionUserList(ObjectID id, Map slots)
    {
        super(id, slots);
    }

    protected void initializeSlots()
    {
        // Creates the empty collection that getList reads back from this slot.
        newSlot(USERS_SLOTNAME, new SharedCollection());
    }

    /**
     * The list of the channel, or null if there is none yet.
     */
    public static SessionUserList lookup(String channelID)
    {
        return (SessionUserList) ObjectReference.getObject(getIDFor(channelID));
    }

    public static ObjectID getIDFor(String channelID)
    {
        // Example: channel "c1" gives the ObjectID "SessionUserList:c1".
        return new ObjectID(OID_PREFIX + channelID);
    }

    public SharedCollection getList()
    {
        return (SharedCollection) get(USERS_SLOTNAME);
    }

    /**
     * Whether a user with this login handle is in the list.
     */
    public boolean containsUser(String loginHandle)
    {
        SharedCollection list = getList();
        // A linear scan that maps each stored UID to its login handle without resolving the entry.
        // loginHandle must not be null, because equals is called on it.
        for (int i = 0; i < list.size(); i++)
        {
            if (loginHandle.equals(UserManager.getLoginHandleFor(list.getWithoutResolution(i))))
                return true;
        }
        return false;
    }

    public void add(Object uid)
    {
        getList().add(uid);
    }

    public void remove(Object uid)
    {
        getList().remove(uid);
    }

    public boolean isEmpty()
    {
        return getList().size() == 0;
    }
}
