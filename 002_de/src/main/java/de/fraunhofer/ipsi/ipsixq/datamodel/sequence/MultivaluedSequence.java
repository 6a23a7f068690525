/*
 * Adds sequence-level boolean value and deep equality, built on the size, get and iterator of the
 * base class.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.sequence;

import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.Iterator;

public abstract class MultivaluedSequence extends AbstractSequenceImpl {


    /**
     * An empty sequence is false, one item gives that item's own value, and two or more items give
     * true.
     */
    public boolean booleanValue() {
        boolean result = true;
        if (isEmpty()) {
            result = false;
        } else if (size() == 1) {
            result = get(0).booleanValue();
        }
        return result;
    }

    /**
     * Sizes must match before any item is compared. The loop then stops at the first pair that is
     * not deep-equal.
     */
    public boolean deepEquals(Sequence other) {
        boolean result = true;
        if (this.size() == other.size()) {
            Iterator<Item> it1 = this.iterator();
            Iterator<Item> it2 = other.iterator();
            while (it1.hasNext() && it2.hasNext()) {
                Item itemThis = it1.next();
                Item itemOther = it2.next();
                if (!itemThis.deepEquals(itemOther)) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

}
