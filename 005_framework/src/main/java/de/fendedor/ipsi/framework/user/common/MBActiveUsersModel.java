package de.fendedor.ipsi.framework.user.common;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;

/**
 * Access to the one list of active registered users.
 */
public class MBActiveUsersModel
{

    public static final ObjectID UNIQUE_ID = new ObjectID("MBActiveUsersModel");

    /**
     * The list, created on first use.
     */
    public static synchronized MBActiveUsersModelObject getActiveUsersModelObject()
    {
        MBActiveUsersModelObject model = (MBActiveUsersModelObject) ObjectReference
                .getObject(UNIQUE_ID);
        if (model == null)
        {
            model = new MBActiveUsersModelObject(UNIQUE_ID);
            ObjectReference.register(UNIQUE_ID, model);
        }
        return model;
    }
}
