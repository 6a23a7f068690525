package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.ArithmeticOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/**
 * This class represents a binary arithmetic operation, that
 * evaluates the result of the left and right operand according to 
 * the operation. The operations are enumerated in 
 * {@link ArithmeticOperatorEnum}. The operation can be received by
 * {@link #getOperation()}, the left term can be accessed by 
 * {@link #getLeft()} and the right term can be accessed by
 * {@link #getRight()}.
 * The position of this object starts with the first 
 * element of the left expression and ends with
 * the last element of the right expression. 
 */
public class XQueryArithmeticOperator extends XQueryExpressionAbstract {
    
    private final ArithmeticOperatorEnum operation;
    private final XQueryExpression left, right;
    
    public XQueryArithmeticOperator(ArithmeticOperatorEnum kind, XQueryExpression left, XQueryExpression right) {
        // The position runs from the start of the left operand to the end of the right. Both
        // operands must therefore be non-null when the node is built.
        super(new PositionInfoImpl(left.getPosition(), right.getPosition()));
        this.operation = kind;
        this.left = left;
        this.right = right;
    }    
    
    /**
     * returns the kind of the operation.
     * @return the kind of the operation.
     * @see de.fraunhofer.ipsi.xquery.enums.ArithmeticOperatorEnum
     */
    public ArithmeticOperatorEnum getOperation(){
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
        // Double dispatch so the visitor's arithmetic overload handles this node.
        visitor.process(this);
    }
}
