package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * This class implements the cast expression of Core XQuery.
 * A cast expression is used to convert explicitly the
 * value of the given expression into an instance of the
 * given datatype.
 */
public class CoreCastExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The casting expression.
   */
  private final CoreExpression expression;

  /**
   * The datatype to cast to.
   */
  private final AtomicType type;

  /**
   * Creates an instance of cast expression and holding
   * the given expressions.
   * 
   * @param expression The initial expression.
   * @param type The datatype as a child.
   */
  public CoreCastExpr(XQueryExpression node, CoreExpression expression, AtomicType type) {
    // The superclass keeps the source XQuery node and returns it from getXQueryExpression. Clone
    // passes the same node to the copy.
    super(node);
    this.expression = expression;
    this.type = type;
  }

  /**
   * Returns the expression.
   * 
   * @return the expression.
   */
  public CoreExpression getExpression() {
    return expression;
  }

  /**
   * Returns the cast datatype.
   * 
   * @return The castype.
   */
  public AtomicType getCastType() {
    return type;
  }

  /**
   * Visiting this expression.
   * 
   * @param visitor The visitor to visit this expression.
   */
  public void acceptVisitor(VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }

  /**
   * This function clones this expressions.
   * 
   * @return The clones expression.
   */
  @Override
  public Object clone() {
    // The operand is cloned deeply, while the AtomicType instance is shared between original and
    // copy.
    CoreExpressionAbstract result =
      new CoreCastExpr(
        getXQueryExpression(),
        (CoreExpression) getExpression().clone(),
        this.type);

    // The superclass clone step runs only after the copy is fully built, so it receives a complete
    // CoreCastExpr.
    clone(result);

    return result;
  }

  /**
   * The equals method.
   * 
   * @param o The other object to compare.
   * @return <code>true</code> when the two object are equal, otherwise <code>false</code>.
   */
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o instanceof CoreCastExpr) {
      CoreCastExpr other = (CoreCastExpr) o;
      // Two casts are equal when their operands are equal and their target types are equal by
      // AtomicType.equals.
      if (getExpression().equals(other.getExpression())
          && getCastType().equals(other.getCastType())) {
        result = true;
      }
    }
    return result;
  }
}
