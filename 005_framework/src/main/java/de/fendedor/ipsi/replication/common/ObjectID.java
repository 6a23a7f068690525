package de.fendedor.ipsi.replication.common;

import java.io.Serializable;

/**
 * The identity of a shared object; equal IDs name the same object.
 */
public class ObjectID implements Serializable
{

    private String id;

    public ObjectID(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return o instanceof ObjectID && id.equals(((ObjectID) o).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public String toString()
    {
        return id;
    }
}
