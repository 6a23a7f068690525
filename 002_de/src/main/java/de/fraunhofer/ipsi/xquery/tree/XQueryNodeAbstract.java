package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * This abstract class is the root for all nodes in the query tree.
 * It provides the access to the positionInfo.
 */
public abstract class XQueryNodeAbstract implements XQueryNode {
    private PositionInfo pos;
    
    public XQueryNodeAbstract(PositionInfo pos) {
        this.pos = pos;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.xquery.tree.XQueryNode#getPosition()
     */
    public PositionInfo getPosition () {
        return pos;
    }
    
    /**
     * The position can be replaced after construction, so it is not final like the other node
     * fields.
     */
    public void setPosition (PositionInfo pos) {
        this.pos = pos;
    }
}
