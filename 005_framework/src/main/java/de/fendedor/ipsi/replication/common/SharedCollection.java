package de.fendedor.ipsi.replication.common;

import de.fendedor.ipsi.framework.ObjectReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of shared values. Elements that are ObjectIDs stand for the objects
 * registered under them.
 */
public class SharedCollection implements Serializable
{

    private ArrayList elements = new ArrayList();

    public int size()
    {
        return elements.size();
    }

    /**
     * The element at index; an ObjectID is replaced by its registered object if
     * there is one.
     */
    public Object get(int index)
    {
        Object element = elements.get(index);
        if (element instanceof ObjectID)
        {
            Object object = ObjectReference.getObject((ObjectID) element);
            if (object != null)
                return object;
        }
        return element;
    }

    public Object getWithoutResolution(int index)
    {
        return elements.get(index);
    }

    public int indexOf(Object element)
    {
        return elements.indexOf(element);
    }

    public Object set(int index, Object element)
    {
        return elements.set(index, element);
    }

    public boolean add(Object element)
    {
        return elements.add(element);
    }

    /**
     * Removes one occurrence.
     */
    public boolean remove(Object element)
    {
        return elements.remove(element);
    }

    /**
     * Iterates the elements as stored.
     */
    public Iterator iterator()
    {
        return elements.iterator();
    }

    public void clear()
    {
        elements.clear();
    }
}
