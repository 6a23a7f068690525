package de.fendedor.ipsi.framework.user.common;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.replication.common.SharedObject;
import de.fendedor.ipsi.user.IUser;

import java.util.Map;

/**
 * The registered users currently logged in, kept as a list of their UIDs.
 */
public class MBActiveUsersModelObject extends SharedObject
{

    private static final String USERS_SLOTNAME = "users";

    public MBActiveUsersModelObject()
    {
    }

    public MBActiveUsersModelObject(ObjectID id)
    {
        super(id);
    }

    public MBActiveUsersModelObject(ObjectID id, Map slots)
    {
        super(id, slots);
    }

    protected void initializeSlots()
    {
        newSlot(USERS_SLOTNAME, new SharedCollection());
    }

    /**
     * The UID of the registered user with this login handle.
     */
    public static ObjectID getIDFor(String loginHandle)
    {
        return new ObjectID("User:" + loginHandle);
    }

    private SharedCollection getUsers()
    {
        return (SharedCollection) get(USERS_SLOTNAME);
    }

    /**
     * Adds the user once; the user is known under its UID from now on.
     */
    public void addUser(User user)
    {
        ObjectReference.register(user.getObjectID(), user);
        if (getUsers().indexOf(user.getUID()) < 0)
            getUsers().add(user.getUID());
    }

    public void removeUser(IUser user)
    {
        getUsers().remove(user.getUID());
    }
}
