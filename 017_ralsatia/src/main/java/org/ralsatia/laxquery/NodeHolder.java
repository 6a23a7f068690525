package org.ralsatia.laxquery;

/**
 * A node holder is an arbitrary storage for the XPath. If in a "live" storage
 * system, this can be a pointer (or tree node reference) to the eventual 
 * result.
 */
class NodeHolder {
    /** The node to hold. */
    private Object _node;

    /**
     * Creates a node holder for an existing object.
     * @param node The node.
     */
    NodeHolder(final Object node) {
	_node = node;
    }

    /**
     * Clears the node for garbage collection.
     */
    void finished() {
    	// Once cleared, getNode returns null. ChildTest treats that as nothing to walk, and
    	// OutputStep as empty output.
    	_node = null;
    }

    /**
     * Returns the node itself.
     * @return The object held.
     */
    Object getNode() {
    	return _node;
    }
}
