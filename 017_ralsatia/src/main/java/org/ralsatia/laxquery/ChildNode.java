package org.ralsatia.laxquery;

/**
 * Extends NodeHolder to include the position of the node.
 */
class ChildNode extends NodeHolder {
    /** Where the node is. */
    private int _position;

    /**
     * Creates a new ChildNode holder.
     * @param node The node to hold.
     * @param position The position of the node holder.
     */
    ChildNode(final Object node, final int position) {
	// The position is fixed here; finished() clears only the held node, never the position.
	super(node);
	_position = position;
    }

    /**
     * Returns the node's position.
     * @return The node's position.
     */
    int getPosition() {
	return _position;
    }
}
