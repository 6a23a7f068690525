package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * This class represents an extension expression. It is
 * a list of pragmas {@link XQueryPragma}, followed
 * by an optional expression.
 * the list of pragmas can be accessed by {@link #getPragmas()},
 * the optional expression can be accessed by {@link #getExpression()}.
 * The position is given explicitly to the constructor.
 * 
 *
 * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryPragma
 * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression
 */
public class XQueryExtensionExpr extends XQueryExpressionAbstract {
    private final List<XQueryPragma>pragmas;
    /**
     * The optional expression is held as a list of expressions.
     */
    private final List<XQueryExpression>expression;
    
    public XQueryExtensionExpr (PositionInfo pos, List<XQueryPragma>pragmas, 
            List<XQueryExpression>expression) {
        super(pos);
        this.pragmas = pragmas;
        this.expression = expression;
    }    
    
    public List<XQueryPragma> getPragmas(){
        return pragmas;
    }
    
    public List<XQueryExpression> getExpression(){
        return expression;
    }

    /*
     * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression#acceptVisitor(VisitorXQueryExpression)
     */     
    public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
        visitor.process(this);
    }
}
