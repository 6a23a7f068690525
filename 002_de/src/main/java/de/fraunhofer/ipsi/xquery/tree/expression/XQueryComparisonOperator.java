package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.ComparisonOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/**
 * This class represents a binary comparison operation, that 
 * evaluates the the left and right operand. The operation is defined by 
 * {@link #getOperation()}. The operation can take a value of {@link ComparisonOperatorEnum}.
 * The left operand can be received by {@link #getLeft()} and the right by {@link #getRight()}.
 * The position of this object starts with the first element of the
 * left expression and ends with the last element of the right expression. 
 */
public class XQueryComparisonOperator extends XQueryExpressionAbstract {
    
    private final ComparisonOperatorEnum operation;
    private final XQueryExpression left, right;
    
    public XQueryComparisonOperator(ComparisonOperatorEnum kind, XQueryExpression left, XQueryExpression right) {
        // As with arithmetic, the span is taken from the operands, so neither may be null.
        super(new PositionInfoImpl(left.getPosition(), right.getPosition()));
        this.operation = kind;
        this.left = left;
        this.right = right;
    }
    
    
    /**
     * returns the kind of the operation.
     * @return the kind of the operation.
     * @see de.fraunhofer.ipsi.xquery.enums.ComparisonOperatorEnum
     */
    public ComparisonOperatorEnum getOperation(){
        return operation;
    }
    
    public XQueryExpression getLeft() {
        return left;
    }
    
    public XQueryExpression getRight() {
        return right;
    }
    
    /*
     * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression#acceptVisitor(VisitorXQueryExpression)
     */   
    public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
        visitor.process(this);
    }
    
    /**
     * Unlike other expressions, this does not use the pretty printer. It prints each operand's
     * text followed by its runtime class name, for example "left:...class ...  right:...class
     * ...".
     */
    public String toString(){
        StringBuilder result = new StringBuilder();
        result.append("left:")
        .append(this.left.toString())
        .append(this.left.getClass().toString())
        .append("  right:")
        .append(this.right.toString())
        .append(this.right.getClass().toString());
        
        return result.toString();
    }
}
