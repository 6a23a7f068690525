/*
 * Ordered collection of distinct entries, most recent first, capped at maxSize. It supplies only
 * add, iterator and size to AbstractCollection, so addAll and the other inherited methods go
 * through these.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HistoryCollection
    extends AbstractCollection
    implements Serializable
{
	private final List container;
    private int maxSize = Integer.MAX_VALUE;
    
	public HistoryCollection()
	{
		container = new LinkedList();
	}

	public HistoryCollection(int size)
	{
        this();
        maxSize = size;
	}

	public HistoryCollection(Collection col)
	{
        this();
        // addAll puts each element at the front in turn, so the input order ends up reversed: [x,
        // y] gives [y, x].
        addAll(col);
    }

	public HistoryCollection(Collection col, int size)
	{
        this(size);
        addAll(col);
    }

    // moves the entry to the front and drops the oldest one beyond maxSize
    public boolean add(Object obj)
	{
        if(container.contains(obj))
        {
            container.remove(obj);
        }
        container.add(0, obj);
        // For example, with maxSize 3 and [c, b, a], adding b gives [b, c, a]; adding d gives [d,
        // b, c, a], and then a is dropped.
        if(size() > maxSize)
        {
            container.remove(size()-1);
        }

        return true;
	}

	public Iterator iterator()
	{
		return container.iterator();
	}

	public int size()
	{
		return container.size();
	}
}
