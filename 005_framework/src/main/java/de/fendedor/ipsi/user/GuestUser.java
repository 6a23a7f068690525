package de.fendedor.ipsi.user;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;

/**
 * A user who logged in without registration, under a nickname.
 */
public class GuestUser implements IUser
{

    private ObjectID uid;

    private String nickname;

    private String password;

    /**
     * The user is known under its UID from now on.
     *
     * @param nickname the name shown for the user
     * @param uniqueLoginHandle unique among all guests, e.g. "guest7"
     */
    public GuestUser(String nickname, String uniqueLoginHandle)
    {
        this.nickname = nickname;
        this.uid = new ObjectID("GuestUser:" + uniqueLoginHandle);
        ObjectReference.register(uid, this);
    }

    public Object getUID()
    {
        return uid;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getHandleName()
    {
        return nickname;
    }

    public String toString()
    {
        return nickname + " (" + uid + ")";
    }
}
