package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

import java.util.List;

/**
 * This class represents a FLWOR (for-let-where-order-return) expression. 
 * The for and let expression can appear arbitrary times, once the where expression, 
 * once the order by clause and once the return expression.
 * all these expressions can be accessed by their methods getForLetClauseList(), 
 * getWhereClause(), getOrderBy(), getReturnExpression().
 * However, there are some special access methods for some expressions. 
 * Because return expression is obligatory, there is a direct access method.
 * Because the where and order by clause may not exist, there is a additional
 * method that checks whether it exist or not. The result is accessible with
 * hasWhereClause() and hasOrderBy().
 */
public class XQueryFLWOR extends XQueryExpressionAbstract {
    
    private final List<? extends XQueryNodeAbstract> forLetClauses;
    private final XQueryWhereClause whereClause;
    private final XQueryOrderBy orderBy;
    private final XQueryExpression returnExpression;
    
    public XQueryFLWOR(List<? extends XQueryNodeAbstract> forLetClauses, XQueryWhereClause whereClause,
                XQueryOrderBy orderBy, XQueryExpression returnExpression) {
        // The span runs from the first for or let clause to the return expression. The clause list
        // must therefore be non-empty and the return expression non-null.
        super(new PositionInfoImpl(forLetClauses.get(0).getPosition(), returnExpression.getPosition()));
        this.forLetClauses = forLetClauses;
        this.whereClause = whereClause;
        this.orderBy = orderBy;
        this.returnExpression = returnExpression;
    }
    
    /**
     * This method checks, if there is a where-clause in the flwor construct.
     * @return true: the flwor has a where-clause
     *         false: there is no where clause in this flwor construct
     */
    public boolean hasWhereClause() {
        // Null marks an absent where clause; getWhereClause() then returns null.
        if (whereClause != null) return true;
        return false;
    }
    
    
    /**
     * This method checks, if this flwor construct has a
     * order-by-clause
     * @return true: this flwor has an order by clause
     *         false: this flwor has no order by clause.
     */
    public boolean hasOrderBy() {
        // Null marks an absent order by clause; getOrderBy() then returns null.
        if (orderBy != null) return true;
        return false;
    }
    
    /**
     * This method return the for- and let-clause in the flwor expression.
     * Attention! There may be some for and let clauses interleaved arbitrary
     * often. They are returned in the order they appear in the query.
     * @return the for and let expressions in the query.
     *  each element is either of type XQueryForClause or of type XQueryLetClause. 
     */
    public List<? extends XQueryNodeAbstract> getForLetClauseList() {
        // The element type is only bounded by XQueryNodeAbstract. Callers must check each entry to
        // tell for clauses from let clauses.
        return forLetClauses;
    }
    
    public XQueryWhereClause getWhereClause() {
        return whereClause;
    }
    
    public XQueryOrderBy getOrderBy() {
        return orderBy;
    }
    
    public XQueryExpression getReturnExpression() {
        return returnExpression;
    }
    
    /*
     * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression#acceptVisitor(VisitorXQueryExpression)
     */     
    public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
        visitor.process(this);
    }
}
