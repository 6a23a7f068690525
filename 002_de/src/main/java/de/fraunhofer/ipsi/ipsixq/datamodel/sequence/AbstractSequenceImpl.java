/*
 * A base for sequences that need only size() and get(int): iteration, emptiness, linear search and
 * string form are all built on those two. Adding throws by default. Sequences that store items
 * override add and check the immutable flag set by setImmutable.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.sequence;

import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractSequenceImpl implements Sequence {

    /**
     * The iterator keeps only a position and asks size() and get() at each step. Changes to the
     * sequence during iteration are therefore seen, not detected.
     */
    private class DefaultIterator implements Iterator<Item> {

        public DefaultIterator() {
        }

        private int pos;

        public boolean hasNext() {
            if (pos < size()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Past the end it throws NoSuchElementException rather than returning null.
         */
        public Item next() {
            if (pos < size()) {
                Item result = get(pos);
                pos++;
                return result;
            } else {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Nothing here enforces this flag. Subclasses that override add must check it themselves.
     */
    protected boolean immutable = false;

    public void add(Item item) {
        throw new UnsupportedOperationException();
    }

    /**
     * This goes through add, so it throws unless a subclass overrides add.
     */
    public void addAll(Sequence seq) {
        for (Item item : seq) {
            add(item);
        }
    }

    public abstract Object clone();

    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first position whose item equals the argument, or -1. The argument's own equals
     * is never used.
     */
    public int indexOf(Item item) {
        int result = -1;
        for (int i = 0; i < size() && result == -1; i++) {
            if (get(i).equals(item)) {
                result = i;
            }
        }

        return result;
    }

    public Iterator<Item> iterator() {
        return new DefaultIterator();
    }

    public void setImmutable() {
        this.immutable = true;
    }

    /**
     * Items are joined by single spaces using their toString. An empty sequence gives an empty
     * string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (!isEmpty()) {
            for (int i = 0; i < size(); i++) {
                if (i > 0) {
                    buf.append(" ");
                }
                buf.append(get(i));
            }
        } else {
            buf.append("");
        }
        return buf.toString();
    }
}
