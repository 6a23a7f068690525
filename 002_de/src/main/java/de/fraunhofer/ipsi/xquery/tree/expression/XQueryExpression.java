package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.XQueryNode;

/**
 * This interface represents the root of all Expressions in the query tree.
 * It provides the method to access the position in the {@link XQueryNode} and the 
 * acceptVisitor method, so that this class is fully implemented
 * by XQueryExpressionAbstract 
 * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract
 */
public interface XQueryExpression extends XQueryNode {
    
    /**
     * method that accepts a {@link VisitorXQueryExpression}
     * @param visitor the visitor
     * @throws XQueryException while processing
     */    
    public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException;
    
    /**
     * Returns the core translation of this expression, using the given visitor to produce it.
     */
    public CoreExpression getCoreExpression (VisitorXQueryExpression visitor) throws XQueryException;
}
