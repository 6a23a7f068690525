package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

/**
 * This class represents an conditional expression,
 * that evaluates the evaluation-expression. If this
 * expression is true, then the
 * if-expression is evaluated. If this expression is false,
 * then the else-expression is evaluated.
 * The if-expression can be received by 
 * {@link #getIfExpression()} and the else-expression
 * can be received by {@link #getElseExpression()}.
 * The evaluation-expression can be received by 
 * {@link #getEvalExpression()}.
 * The position is given explicit in the constructor.
 */
public class XQueryConditionalExpr extends XQueryExpressionAbstract {
    
    /**
     * The condition is kept as a list of expressions, one list entry per comma-separated part of
     * the condition.
     */
    private final List<XQueryExpression> evalExpression;
    private final XQueryExpression ifExpression, elseExpression;
    
    public XQueryConditionalExpr(PositionInfo pos, 
            List<XQueryExpression> evalExpression, 
            XQueryExpression ifExpression, 
            XQueryExpression elseExpression) {
        // The position is passed in rather than derived, because it must cover the if keyword,
        // which no operand holds.
        super(pos);
        this.evalExpression = evalExpression;
        this.ifExpression = ifExpression;
        this.elseExpression = elseExpression;
    }
    
    public List<XQueryExpression> getEvalExpression() {
        return evalExpression;
    }
    
    public XQueryExpression getIfExpression() {
        return ifExpression;
    }
    
    public XQueryExpression getElseExpression() {
        return elseExpression;
    }
    
    /*
     * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression#acceptVisitor(VisitorXQueryExpression)
     */     
    public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
        visitor.process(this);
    }
}
