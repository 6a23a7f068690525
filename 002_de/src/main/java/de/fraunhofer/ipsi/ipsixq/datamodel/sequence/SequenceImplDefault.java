/*
 * A list-backed sequence that stores items directly. Adds are null-checked and honor the immutable
 * flag, and distinctDocOrder builds a new sorted, duplicate-free sequence.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.sequence;

import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SequenceImplDefault extends MultivaluedSequence {

    private final List<Item> values;


    public SequenceImplDefault() {
        values = new ArrayList<Item>();
    }


    /**
     * Used only by distinctDocOrder to wrap a freshly built list without copying it.
     */
    private SequenceImplDefault(List<Item> list) {
        if (list == null) {
            throw new IllegalArgumentException("Argument is null!");
        }
        values = list;
    }


    /**
     * The null check comes before the immutable check, so a null item gets a NullPointerException
     * even on an immutable sequence.
     */
    public void add(Item obj) {
        if (obj == null) {
            throw new NullPointerException("Item is null!");
        }
        if (immutable) {
            throw new UnsupportedOperationException("Sequence is immutable!");
        }
        values.add(obj);
    }


    public Item get(int pos) {
        return values.get(pos);
    }


    public int size() {
        return values.size();
    }


    /**
     * The TreeSet orders items by Node.compareTo and keeps one of any items that compare equal.
     * Every item must be a Node, or the cast throws ClassCastException.
     */
    public Sequence distinctDocOrder() {
        Set<Node> sortedNodes = new TreeSet<Node>();
        for (Item item : values) {
            sortedNodes.add((Node) item);
        }
        List<Item> newValues = new ArrayList<Item>(sortedNodes);
        Sequence result = new SequenceImplDefault(newValues);
        return result;
    }

    /**
     * The copy goes through add into a new, mutable sequence, so the immutable flag is not carried
     * over.
     */
    public Object clone() {
        Sequence result = new SequenceImplDefault();
        for (Item item : values) {
            result.add(item);
        }
        return result;
    }


    /**
     * Equal when the backing lists hold equal items in the same order.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SequenceImplDefault) {
            SequenceImplDefault other = (SequenceImplDefault) o;
            if (other.values.equals(this.values)) {
                result = true;
            }
        }

        return result;
    }
}
