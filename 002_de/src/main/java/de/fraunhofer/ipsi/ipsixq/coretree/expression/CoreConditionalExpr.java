package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A conditional expression.
 */
public class CoreConditionalExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The list of evaluation expressions.
   */
  private final List<CoreExpression> evalExpression;

  /**
   * The if expression.
   */
  private CoreExpression ifExpression;

  /**
   * The else expression.
   */
  private CoreExpression elseExpression;

  /**
   * Creates an instance of the conditional differing only by an if expression.
   * 
   * @param evalExpression The list of evaluation expression.
   * @param ifExpression The if expression.
   */
  public CoreConditionalExpr(
    XQueryExpression node,
    List<CoreExpression> evalExpression,
    CoreExpression ifExpression) {
    // Without an else branch the else expression stays null until setElseExpression supplies one.
    this(node, evalExpression, ifExpression, null);
  }

  /**
   * Creates an instance of the conditional differing by an if and an else expression.
   * 
   * @param evalExpression The list of evaluation expression.
   * @param ifExpression The if expression.
   * @param elseExpr The else expression
   */
  public CoreConditionalExpr(
    XQueryExpression node,
    List<CoreExpression> evalExpression,
    CoreExpression ifExpression,
    CoreExpression elseExpr) {
    super(node);

    // The list is stored as given, not copied, so later changes by the caller show up here and
    // through getEvalExpression.
    this.evalExpression = evalExpression;
    this.ifExpression = ifExpression;
    this.elseExpression = elseExpr;
  }

  /**
   * This function sets the else expression.
   * 
   * @param expression The else expression.
   */
  public void setElseExpression(CoreExpression expression) {
    // The else expression can be replaced after construction. The eval list reference is final.
    this.elseExpression = expression;
  }

  /**
   * Returns the list of all evaluation expressions.
   * 
   * @return The list of expressions.
   */
  public List<CoreExpression> getEvalExpression() {
    return this.evalExpression;
  }

  /**
   * Returns the if expression.
   * 
   * @return The if expression.
   */
  public CoreExpression getIfExpression() {
    return this.ifExpression;
  }

  /**
   * Returns the else expression.
   * 
   * @return The else expression.
   */
  public CoreExpression getElseExpression() {
    return this.elseExpression;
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
    // The eval list is copied into a new ArrayList, but its expressions are the same instances as
    // in the original. The if and else expressions are cloned.
    CoreExpressionAbstract result =
      new CoreConditionalExpr(
        getXQueryExpression(),
        new ArrayList<CoreExpression>(this.getEvalExpression()),
        (CoreExpression) this.getIfExpression().clone(),
        this.getElseExpression() == null ? null : (CoreExpression) this.getElseExpression().clone());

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
    if (o instanceof CoreConditionalExpr) {
      CoreConditionalExpr other = (CoreConditionalExpr) o;
      // List.equals compares element by element in order, so the same expressions in another order
      // make two conditionals unequal.
      if (getEvalExpression().equals(other.getEvalExpression())
          && getIfExpression().equals(other.getIfExpression())
          && (getElseExpression() == null
              ? other.getElseExpression() == null
              : getElseExpression().equals(other.getElseExpression()))) {
        result = true;
      }
    }
    return result;
  }
}
