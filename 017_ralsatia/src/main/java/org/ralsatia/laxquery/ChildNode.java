package org.ralsatia.laxquery;

/**
 * Extends NodeHolder to include the position of the node.
 */
class ChildNode extends NodeHolder {
    /** Where the node is. */
    private int _position;
    /** The number of the predicate that postponed the node. */
    private int _predicate;

    /**
     * Creates a new ChildNode holder.
     * @param node The node to hold.
     * @param position The position of the node holder.
     * @param predicate The number of the predicate that postponed the node.
     */
    ChildNode(final Object node, final int position, final int predicate) {
	// The position is fixed here; finished() clears only the held node, never the position.
	super(node);
	_position = position;
	_predicate = predicate;
    }

    /**
     * Returns the node's position.
     * @return The node's position.
     */
    int getPosition() {
	return _position;
    }

    int getPredicate() {
	return _predicate;
    }
}
