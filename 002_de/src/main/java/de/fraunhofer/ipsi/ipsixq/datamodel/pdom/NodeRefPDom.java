/*
 * A persistent reference to a node: a source plus a long id obtained from it, resolved back to a
 * data-model element on demand. Two references are equal when their ids match and their sources
 * are equal, and ordering uses the ids within one source. The namespace environment travels with
 * the reference, so the resolved element keeps the bindings it was created with.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.datamodel.NodeRef;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodeRefPDom implements NodeRef {

    private final SourceRef source;
    private final BidirectedEnvironment<String, String> env;
    private final long localID;

    public NodeRefPDom(SourceRef source, Node node,
                       BidirectedEnvironment<String, String> env) {
        this.source = source;
        // The id is computed once, at construction, through the source's getNodeId.
        this.localID = source.getNodeId(node);
        this.env = env;
    }

    public NodeRefPDom(SourceRef source, long id,
                       BidirectedEnvironment<String, String> env) {
        this.source = source;
        this.localID = id;
        this.env = env;
    }

    /**
     * Each call builds a new element wrapper. An id that resolves to a non-element node gives
     * null.
     */
    public de.fraunhofer.ipsi.xquery.datamodel.Node getNode() {
        de.fraunhofer.ipsi.xquery.datamodel.Node result = null;
        Node pNode = source.getNode(localID);
        if (pNode instanceof Element) {
            result = new DM_ElementNodePDom((Element) pNode, env, source);
        }

        return result;
    }

    /**
     * The namespace environment plays no part in equality. Only the id and the source decide it.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof NodeRefPDom) {
            NodeRefPDom other = (NodeRefPDom) o;
            if (this.localID == other.localID &&
                    this.source.equals(other.source)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The id alone: the sources compare by equals but do not hash alike.
     */
    public int hashCode() {
        return (int) (localID ^ (localID >>> 32));
    }

    public int compareTo(NodeRef o) {
        int result = 0;
        // Within one source the ids give the order; references of different sources are ordered as
        // their nodes are. Any other NodeRef type gives 0.
        if (o instanceof NodeRefPDom) {
            NodeRefPDom other = (NodeRefPDom) o;
            if (source.equals(other.source)) {
                result = Long.compare(localID, other.localID);
            } else {
                // Comparing across sources resolves both references to nodes and defers to the
                // nodes' own order.
                result = getNode().compareTo(other.getNode());
            }
        }

        return result;
    }

    public String toString() {
        return new StringBuilder("localID: ").append(localID).append(" source: ").append(source).toString();
    }
}
