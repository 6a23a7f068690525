/*
 * Static helpers that narrow an XQuery Sequence to the single Item, Node, AtomicValue or atomic
 * value it must hold, throwing a RuntimeException that names the offending sequence or item when
 * the count or the kind is wrong. The node and atomic-value helpers reuse makeSingleItem for the
 * count check.
 */
package de.fraunhofer.ipsi.ipsixq.util;

import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

public class UtilityFunctions {
//CHECKSTYLE:OFF
    public static Item makeSingleItem(Sequence seq) {
        Item result = null;
        // Both an empty sequence and one with two or more items reach the throw below.
        if (seq.size() == 1) {
            result = seq.get(0);
        } else {
            throw new RuntimeException ("Unexpected number of items in Sequence: " + seq);
        }
        return result;
    }


    public static Node makeSingleNode(Sequence seq) {
        Node result = null;
        Item item = makeSingleItem(seq);
        if (item instanceof Node) {
            result = (Node) item;
        } else {
            throw new RuntimeException ("Unexpected type: " + seq + " expected was node.");
        }
        return result;
    }

    public static AtomicValue makeAtomicValue(Sequence seq) {
        AtomicValue result = null;
        Item item = makeSingleItem(seq);
        if (item instanceof AtomicValue) {
            result = (AtomicValue) item;
        } else {
            throw new RuntimeException ("Unexpected type: " + item + " expected was atomic value.");
        }
        return result;
    }

    public static XDT_AnyAtomicType makeAnyAtomicType(Sequence seq) {
        return makeAnyAtomicType(seq, false);
    }

    /**
     * An AtomicValue passed as the sequence itself is unwrapped first, before size() is consulted;
     * otherwise exactly one atomic item is required. An empty sequence yields an empty xs:string
     * only when emptyAsString is set, and the one-argument overload passes false, so for that
     * overload an empty sequence throws.
     */
    public static XDT_AnyAtomicType makeAnyAtomicType(Sequence seq, boolean emptyAsString) {
        XDT_AnyAtomicType result = null;
        if (seq instanceof AtomicValue) {
            result = ((AtomicValue)seq).value();
        } else if (seq.size() == 1) {
            Item item = seq.get(0);
            if (item instanceof AtomicValue) {
                result = ((AtomicValue) item).value();
            } else {
                throw new RuntimeException ("Unexpected type: " + item + " expected was atomic value.");
            }
        } else if (seq.size() == 0 && emptyAsString) {
            result = new XS_String("");
        } else {
            throw new RuntimeException ("Unexpected number of items in Sequence: " + seq);
        }
        return result;
    }

//CHECKSTYLE:ON

}
