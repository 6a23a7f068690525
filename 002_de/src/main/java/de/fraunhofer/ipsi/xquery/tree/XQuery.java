package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.util.List;

/**
 * This class represents an entire Query. It exists out of a prolog, that
 * can be accessed using {@link #getProlog()} and a list of expressions,
 * that can be accessed using {@link #getExpressions()}.
 *
 * @see de.fraunhofer.ipsi.xquery.tree.XQueryModule
 * @see de.fraunhofer.ipsi.xquery.tree.XQueryLibraryModule
 */
public class XQuery extends XQueryModule {
    
    /**
     * Top-level expressions of the query body, in query order.
     */
    private final List<XQueryExpression> expr;
    
    public XQuery(XQueryProlog prolog, List<XQueryExpression> expr) {
        // The position spans from the prolog's position to the last expression's position, so expr
        // must hold at least one element; an empty list throws IndexOutOfBoundsException.
        super ( new PositionInfoImpl(prolog.getPosition(), 
                expr.get(expr.size()-1).getPosition()), prolog);
        this.expr = expr;
    }
     
    /**
     * @return the expressions of this query. 
     */
    public List<XQueryExpression> getExpressions() {
        return expr;
    }
    
    /**
     * method that accepts a {@link VisitorXQueryModulesAndProlog}
     * @param visitor the visitor
     * @throws XQueryException while processing
     */
    public void acceptVisitor(VisitorXQueryModulesAndProlog visitor)  throws XQueryException {
        // Double dispatch: the visitor's XQuery overload is selected here.
        visitor.process(this);
    }
    
}
