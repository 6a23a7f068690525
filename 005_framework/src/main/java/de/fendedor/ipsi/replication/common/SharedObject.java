package de.fendedor.ipsi.replication.common;

import de.fendedor.ipsi.framework.DisplayTransaction;
import de.fendedor.ipsi.framework.Transaction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An object whose state lies in named slots and that is known by its ObjectID.
 */
public abstract class SharedObject implements Serializable
{

    private ObjectID objectID;

    private Map slots;

    /**
     * No ID and empty slots.
     */
    public SharedObject()
    {
        slots = new HashMap();
    }

    /**
     * A new object: its slots are set up by initializeSlots.
     */
    public SharedObject(ObjectID objectID)
    {
        this.objectID = objectID;
        slots = new HashMap();
        initializeSlots();
    }

    /**
     * An object restored with the given slots.
     */
    public SharedObject(ObjectID objectID, Map slots)
    {
        this.objectID = objectID;
        this.slots = new HashMap(slots);
    }

    /**
     * Creates the slots of a new object with newSlot.
     */
    protected void initializeSlots()
    {
    }

    protected void newSlot(String name, Object value)
    {
        slots.put(name, value);
    }

    public Object get(final String name)
    {
        synchronized (slots)
        {
            return slots.get(name);
        }
    }

    public Object getWithDisplayTransaction(final String name)
    {
        return new DisplayTransaction()
        {
            public void txBody()
            {
                result = get(name);
            }
        }.doIt().result();
    }

    public void setInTransaction(final String name, final Object value)
    {
        new Transaction("set " + name)
        {
            public void txBody()
            {
                synchronized (slots)
                {
                    slots.put(name, value);
                }
            }
        }.doIt();
    }

    public ObjectID getObjectID()
    {
        return objectID;
    }

    public String toString()
    {
        return getClass().getName() + "[" + objectID + "]";
    }
}
