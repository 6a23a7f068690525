package de.fendedor.ipsi.user;

import java.io.Serializable;

/**
 * A chat user.
 */
public interface IUser extends Serializable
{

    /**
     * The unique ID of the user.
     */
    public Object getUID();

    public String getPassword();

    public void setPassword(String password);

    /**
     * The name shown for the user.
     */
    public String getHandleName();
}
