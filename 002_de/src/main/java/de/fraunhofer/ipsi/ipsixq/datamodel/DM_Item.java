/*
 * Base for single items, which act as a sequence of length one holding themselves; adding is
 * refused, and setImmutable() does nothing because nothing can be added anyway.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.Collections;
import java.util.Iterator;

/**
 * An item is also the sequence holding just this item.
 */
public abstract class DM_Item implements Item
{
	public int size()
	{
		return 1;
	}

	public boolean isEmpty()
	{
		return false;
	}

	public Item get( int i )
	{
		// Only index 0 exists; any other index throws, as a list of size 1 would.
		if( i != 0 )
			throw new IndexOutOfBoundsException( "Index: " + i + ", Size: 1" );
		return this;
	}

	public int indexOf( Item o )
	{
		return equals( o ) ? 0 : -1;
	}

	public Iterator<Item> iterator()
	{
		return Collections.<Item>singletonList( this ).iterator();
	}

	public Sequence distinctDocOrder()
	{
		// One item is already distinct and in document order.
		return this;
	}

	/**
	 * A single item cannot grow.
	 */
	public void add( Item i )
	{
		throw new UnsupportedOperationException( "An item is an immutable sequence!" );
	}

	public void addAll( Sequence s )
	{
		throw new UnsupportedOperationException( "An item is an immutable sequence!" );
	}

	public void setImmutable()
	{
	}

	public String stringValue()
	{
		// Defaults to toString(); subclasses with their own string value override it.
		return toString();
	}

	public abstract Object clone();
}
