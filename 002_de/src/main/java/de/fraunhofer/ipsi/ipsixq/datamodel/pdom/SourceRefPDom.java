/*
 * A source reference backed by one PDOM. getNode is delegated to the instance, and getNodeId to
 * PDOM's static lookup.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import com.infonyte.pdom.PDOM;

public class SourceRefPDom implements SourceRef {

    private final PDOM pdom;

    public SourceRefPDom(PDOM pdom) {
        this.pdom = pdom;
    }

    public org.w3c.dom.Node getNode(long id) {
        return pdom.getNode(id);
    }

    public long getNodeId(org.w3c.dom.Node node) {
        return PDOM.getNodeId(node);
    }

    /**
     * Equal when both wrap equal PDOM instances. hashCode stays the one inherited from Object,
     * which is why NodeRefPDom hashes by id alone.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SourceRefPDom) {
            SourceRefPDom other = (SourceRefPDom) o;
            if (pdom.equals(other.pdom)) {
                result = true;
            }
        }
        return result;
    }
}
