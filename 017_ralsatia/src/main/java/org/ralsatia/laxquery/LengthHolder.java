package org.ralsatia.laxquery;

/**
 * A way to increment the "length" of an XPath subexpression.
 */
class LengthHolder {
    /** The current length of the subexpression. */
    private int _length = 0;

    /**
     * Adds some length to the string.
     * @param increase The length to add. The same subexpression can be parsed
     * differently, so we need to be able to subtract parts found accidentally.
     */
    void addLength(final int increase) {
	// The length is the number of characters consumed from the start of the path, and callers use
	// it as an offset.
	_length += increase;
    }

    /**
     * Returns the total length the subexpression holds.
     * @return Its length.
     */
    int getLength() {
	return _length;
    }

    /**
     * Subtracts a length from the subexpression's length.
     * @param decrease How much to subtract. The same subexpression can be 
     * parsed differently, so we need to be able to subtract parts found 
     * accidentally.
     */
    void removeLength(int decrease) {
	// An undo must subtract exactly what the failed attempt added, or every later offset into the
	// path shifts.
	_length -= decrease;
    }
}
