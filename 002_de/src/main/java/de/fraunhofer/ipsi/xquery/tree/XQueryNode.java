package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * This interface should be implemented by all objects,
 * representing a node in tree of an XQuery query.
 */
public interface XQueryNode {
    
    /**
     * Returns the position, that was determined during parsing of the query.
     * 
     * @see de.fraunhofer.ipsi.xquery.util.PositionInfo
     * @return the position of this node.
     */
    public PositionInfo getPosition();
}
