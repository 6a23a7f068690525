/*
 * A source reference over a PDOM collection. It packs a document's collection id and a node's PDOM
 * id into one long, so that ids from different documents in the collection stay apart.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import com.infonyte.pdom.PDOM;
import com.infonyte.pdom.PDocument;
import com.infonyte.pdom.collection.PDOMCollectionSource;

public class SourceRefPDomCollection implements SourceRef {

    private final PDOMCollectionSource source;

    public SourceRefPDomCollection(PDOMCollectionSource source) {
        this.source = source;
    }

    /**
     * The id given here is the combined value that NodeRefPDom obtained from getNodeId, and it is
     * passed to the collection source unchanged.
     */
    public org.w3c.dom.Node getNode(long nodeId) {
        return source.getNode(nodeId);
    }

    public long getNodeId(org.w3c.dom.Node node) {
        // collection id of the owner document in the upper 32 bits, node id in the lower bits
        long result = ((PDocument) node.getOwnerDocument()).getPDOMCollectionId();
        result <<= 32;
        // For example, collection id 3 and node id 5 give (3 << 32) | 5 = 12884901893. The owner
        // document must be a PDocument, or the cast fails.
        result |= PDOM.getNodeId(node);
        return result;
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SourceRefPDomCollection) {
            SourceRefPDomCollection other = (SourceRefPDomCollection) o;
            if (source.equals(other.source)) {
                result = true;
            }
        }
        return result;
    }
}
