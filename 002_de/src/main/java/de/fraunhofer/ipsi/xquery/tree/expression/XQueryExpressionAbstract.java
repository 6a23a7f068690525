package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryPrettyPrint;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.io.StringWriter;

/**
 * This abstract class is the root for all Expressions in
 * the query tree. It provides the accepVisitor method and 
 * the access to the positionInfo.
 */
public abstract class XQueryExpressionAbstract extends XQueryNodeAbstract
	implements XQueryExpression {
    
    /**
     * Cached core translation; it stays null until a visitor stores one through setCoreExpression.
     */
    private CoreExpression coreExpression = null;
    
    public XQueryExpressionAbstract(PositionInfo pos) {
        super (pos);
    }
    

    /**
     * Lazy translation: the visitor runs only while nothing is cached. If the visitor does not
     * call setCoreExpression, this returns null and visits again on every call.
     */
    public CoreExpression getCoreExpression (VisitorXQueryExpression visitor) throws XQueryException {
        if (this.coreExpression == null) acceptVisitor(visitor);
        return this.coreExpression;
    }
    
    public void setCoreExpression (CoreExpression coreNode) {
        this.coreExpression = coreNode;
    }
    
    /**
     * accepts a VisitorXQueryExpression. See {@link de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression}.
     * Has to be implemented for the specific expression.
     * @param visitor the visitor
     * @throws XQueryException any exception during processing.
     */
    abstract public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Same pretty-print approach as modules: visitor errors are printed and the partial text
        // is returned.
        StringWriter writer = new StringWriter();
        try {
            this.acceptVisitor(new VisitorXQueryPrettyPrint(writer));
        } catch (XQueryException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
