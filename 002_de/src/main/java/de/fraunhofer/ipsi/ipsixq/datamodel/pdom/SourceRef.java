package de.fraunhofer.ipsi.ipsixq.datamodel.pdom;

/**
 * Maps DOM nodes to long ids and back. For a node n, getNode(getNodeId(n)) must give n again.
 */
public interface SourceRef {

    /**
     * get node with given id
     *
     * @param id
     * @return node
     */
    org.w3c.dom.Node getNode(long id);

    /**
     * get the id of the given node
     *
     * @param node
     * @return id
     */
    long getNodeId(org.w3c.dom.Node node);

}
