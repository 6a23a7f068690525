package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * This class implements the castable expression.
 * The castable expressions states, whether a value can be used as
 * defined datatype.
 */
public class CoreCastableExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The datatype to try.
   */
  private final AtomicType datatype;

  /**
   * The expression to be checked.
   */
  private final CoreExpression expr;

  /**
   * Creates an instance of castable expression and holding
   * the given expressions.
   * 
   * @param expr The initial expression.
   * @param datatype The datatype as a child.
   */
  public CoreCastableExpr(XQueryExpression node, CoreExpression expr, AtomicType datatype) {
    // In the signature the expression comes before the datatype, as in CoreCastExpr, though the
    // fields are assigned in the other order.
    super(node);

    this.datatype = datatype;
    this.expr = expr;
  }

  /**
   * Returns the expression, which is checked for the datatype.
   * 
   * @return The expression.
   */
  public CoreExpression getExpression() {
    return this.expr;
  }

  /**
   * Returns the used datatype.
   * 
   * @return The datatype.
   */
  public AtomicType getCastType() {
    return this.datatype;
  }

  /**
   * This function clones this expressions.
   * 
   * @return The clones expression.
   */
  @Override
  public Object clone() {
    // This follows the same copy rule as CoreCastExpr: the checked expression is cloned, the
    // AtomicType is shared and the source node is reused.
    CoreExpressionAbstract result =
      new CoreCastableExpr(
        getXQueryExpression(),
        (CoreExpression) getExpression().clone(),
        this.datatype);

    // This runs on the finished copy, after the constructor has set both fields.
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
