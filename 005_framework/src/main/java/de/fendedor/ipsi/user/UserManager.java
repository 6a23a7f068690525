package de.fendedor.ipsi.user;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;

/**
 * Finds users by their UID.
 */
public class UserManager
{

    /**
     * The user known under uid, or null.
     */
    public static IUser getUserForUID(Object uid)
    {
        if (uid instanceof ObjectID)
        {
            Object user = ObjectReference.getObject((ObjectID) uid);
            if (user instanceof IUser)
                return (IUser) user;
        }
        return null;
    }

    /**
     * The handle name of the user, or the UID as text for an unknown user; never
     * null.
     */
    public static String getLoginHandleFor(Object uid)
    {
        IUser user = getUserForUID(uid);
        return user != null ? user.getHandleName() : String.valueOf(uid);
    }

    public static boolean isGuestUser(Object uid)
    {
        return getUserForUID(uid) instanceof GuestUser;
    }
}
