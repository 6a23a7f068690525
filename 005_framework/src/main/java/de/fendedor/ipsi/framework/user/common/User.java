/*
 * Represents a user as a SharedObject whose handle, names and password live in named slots. getUID
 * returns the ObjectID, so the user is keyed by it.
 */
package de.fendedor.ipsi.framework.user.common;

import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedObject;
import de.fendedor.ipsi.user.IUser;

import java.util.Map;

/**
 * A registered user; its UID is its ObjectID.
 */
public class User extends SharedObject implements IUser
{

    private static final String HANDLE_SLOTNAME = "loginHandle";

    private static final String FIRSTNAME_SLOTNAME = "firstName";

    private static final String LASTNAME_SLOTNAME = "lastName";

    private static final String PASSWORD_SLOTNAME = "password";

    public User()
    {
    }

    public User(ObjectID id, String loginHandle, String firstName, String lastName)
    {
        super(id);
        // Only this constructor creates the handle and name slots; the slots constructor takes
        // them from the given map.
        newSlot(HANDLE_SLOTNAME, loginHandle);
        newSlot(FIRSTNAME_SLOTNAME, firstName);
        newSlot(LASTNAME_SLOTNAME, lastName);
    }

    public User(ObjectID id, Map slots)
    {
        super(id, slots);
    }

    public Object getUID()
    {
        return getObjectID();
    }

    public String getPassword()
    {
        return (String) get(PASSWORD_SLOTNAME);
    }

    public void setPassword(String password)
    {
        // Unlike the constructor's newSlot calls, this change goes through setInTransaction.
        setInTransaction(PASSWORD_SLOTNAME, password);
    }

    public String getHandleName()
    {
        return (String) get(HANDLE_SLOTNAME);
    }
}
