/*
 * Comparable handle for a node, which getNode resolves back to the node.
 */
package de.fraunhofer.ipsi.xquery.datamodel;

public interface NodeRef extends Comparable<NodeRef> {
    public Node getNode();
}
