package de.fendedor.ipsi.framework;

import de.fendedor.ipsi.replication.common.ObjectID;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide registry of shared objects by their ObjectID.
 */
public class ObjectReference
{

    private static final Map objects = new HashMap();

    /**
     * The object registered under id, or null.
     */
    public static Object getObject(ObjectID id)
    {
        synchronized (objects)
        {
            return objects.get(id);
        }
    }

    public static void register(ObjectID id, Object object)
    {
        synchronized (objects)
        {
            objects.put(id, object);
        }
    }
}
