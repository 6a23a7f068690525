/*
 * Ordered, iterable and cloneable collection of items with access and search by position,
 * document-order deduplication, deep equality, a boolean value and a call that freezes it.
 */
package de.fraunhofer.ipsi.xquery.datamodel;

public interface Sequence extends Iterable<Item>, Cloneable
{
    public void add(Item i);
    public void addAll(Sequence s);
    public int size();
    public boolean isEmpty();
    public Item get(int i);//index as argument??
    public int indexOf(Item o);
    public Sequence distinctDocOrder();
    public boolean deepEquals(Sequence o);
    public boolean booleanValue();
    public void setImmutable();
    public Object clone();
}
