/*
 * A sequence that stores each node as its NodeRef when the node provides one, and every other item
 * as itself. Nodes are resolved again only when read through get. Search, equality and
 * document-order sorting work on the stored form, so nodes are compared by reference id and source
 * rather than by wrapper object.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.sequence;

import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.NodeRef;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SequenceImplRef extends MultivaluedSequence {

    /**
     * Each entry is either a NodeRef or an Item; toObject and toItem convert between the two
     * forms.
     */
    private final List<Object> values;


    public SequenceImplRef() {
        this(new ArrayList<Object>());
    }


    private SequenceImplRef(List<Object> list) {
        values = list;
    }


    public void add(Item obj) {
        if (obj == null) {
            throw new NullPointerException("Item is null!");
        }
        if (immutable) {
            throw new UnsupportedOperationException("Sequence is immutable!");
        }
        Object ref = toObject(obj);
        values.add(ref);
    }


    /**
     * Between two ref sequences, the stored entries are copied directly, with no round trip
     * through items.
     */
    public void addAll(Sequence seq) {
        if (seq instanceof SequenceImplRef) {
            values.addAll(((SequenceImplRef) seq).values);
        } else {
            super.addAll(seq);
        }
    }


    /**
     * Each read resolves the reference again. For a NodeRefPDom whose id names a non-element, this
     * yields null.
     */
    public Item get(int pos) {
        Object result = values.get(pos);
        return toItem(result);
    }


    /**
     * The argument is converted to its stored form first, so a different wrapper for the same node
     * is still found.
     */
    public int indexOf(Item item) {
        return values.indexOf(toObject(item));
    }


    public int size() {
        return values.size();
    }


    /**
     * RefComparator orders the mixed entries, and entries that compare as 0 collapse to one.
     */
    public Sequence distinctDocOrder() {
        Set<Object> sortedSet = new TreeSet<Object>(new RefComparator());
        sortedSet.addAll(values);
        List<Object> newValues = new ArrayList<Object>(sortedSet);
        Sequence result = new SequenceImplRef(newValues);
        return result;
    }

    /**
     * The stored entries are copied as they are, so no reference is resolved, and the immutable
     * flag is not carried over.
     */
    public Object clone() {
        SequenceImplRef result = new SequenceImplRef();
        for (int i = 0; i < size(); i++) {
            result.values.add(values.get(i));
        }
        return result;
    }


    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SequenceImplRef) {
            SequenceImplRef other = (SequenceImplRef) o;
            if (other.values.equals(this.values)) {
                result = true;
            }
        }

        return result;
    }


    /**
     * Nodes that provide a reference are stored as that reference, all other items as themselves.
     */
    private Object toObject(Item item) {
        Object result = item;
        if (item instanceof Node) {
            Node node = (Node) item;
            if (node.getRef() != null) {
                result = node.getRef();
            }
        }
        return result;
    }


    /**
     * Resolves a stored reference back to its node.
     */
    private Item toItem(Object obj) {
        Item result = null;
        if (obj instanceof NodeRef) {
            result = ((NodeRef) obj).getNode();
        } else {
            result = (Item) obj;
        }

        return result;
    }

    /**
     * Reference pairs compare through NodeRef.compareTo. Mixed pairs resolve the reference to a
     * node and use Node.compareTo. A non-node item that is not a reference fails the cast.
     */
    private class RefComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            int result = 0;
            if (o1 instanceof NodeRef && o2 instanceof NodeRef) {
                result = ((NodeRef) o1).compareTo((NodeRef) o2);
            } else if (o1 instanceof NodeRef) {
                result = ((NodeRef) o1).getNode().compareTo((Node) o2);
            } else if (o2 instanceof NodeRef) {
                result = ((Node) o1).compareTo(((NodeRef) o2).getNode());
            } else {
                result = ((Node) o1).compareTo((Node) o2);
            }
            return result;
        }
    }
}
