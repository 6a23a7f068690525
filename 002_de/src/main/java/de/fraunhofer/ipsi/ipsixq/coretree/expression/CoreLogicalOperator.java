package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.LogicalOperatorEnum;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * This class represents a logical operator: or/and
 */
public class CoreLogicalOperator
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The type of the operator: and or.
   */
  private final LogicalOperatorEnum operation;

  /**
   * The left operand.
   */
  private final CoreExpression left;

  /**
   * The right operand.
   */
  private final CoreExpression right;

  /**
   * Creates an instance of the logical operator.
   * 
   * @param operation The operation: and or.
   * @param left The left operand.
   * @param right The right operand.
   */
  public CoreLogicalOperator(
    XQueryExpression node,
    LogicalOperatorEnum operation,
    CoreExpression left,
    CoreExpression right) {
    // Both operands are stored as given, and the operation selects between and and or.
    super(node);

    this.operation = operation;
    this.left = left;
    this.right = right;
  }

  /**
   * Returns the operation.
   * 
   * @return The operation.
   */
  public LogicalOperatorEnum getOperation() {
    return this.operation;
  }

  /**
   * Returns the right operand.
   * 
   * @return The right operator
   */
  public CoreExpression getRight() {
    return right;
  }

  /**
   * Returns the left operand.
   * 
   * @return The left operator.
   */
  public CoreExpression getLeft() {
    return left;
  }

  /**
   * This function clones this expressions.
   * 
   * @return The clones expression.
   */
  @Override
  public Object clone() {
    // Both operands are cloned deeply. The LogicalOperatorEnum value is shared, so the copy keeps
    // the same operation.
    CoreLogicalOperator result =
      new CoreLogicalOperator(
        getXQueryExpression(),
        this.operation,
        (CoreExpression) left.clone(),
        (CoreExpression) right.clone());

    clone(result);
    return result;
  }

  /**
   * Visiting this expression.
   * 
   * @param visitor The visitor to visit this expression.
   */
  public void acceptVisitor(VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
}
