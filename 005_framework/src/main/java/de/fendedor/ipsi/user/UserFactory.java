package de.fendedor.ipsi.user;

import de.fendedor.ipsi.framework.user.common.MBActiveUsersModelObject;
import de.fendedor.ipsi.framework.user.common.User;

/**
 * Creates registered users.
 */
public class UserFactory
{

    private static UserFactory factory = new UserFactory();

    public static UserFactory getFactory()
    {
        return factory;
    }

    /**
     * A registered user whose UID is derived from the login handle.
     */
    public IUser createUser(String loginHandle, String firstName, String lastName)
    {
        return new User(MBActiveUsersModelObject.getIDFor(loginHandle), loginHandle, firstName,
                lastName);
    }
}
