package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * "Let" clause of a "flr" XQuery expression.
 * <p>Syntax let var $x &lt;expr&gt; &lt;return-expr&gt;</p>
 * @see CoreFLWR
 */
public class CoreLetClause extends CoreFLWR {

  /**
   * Create an instance of {@link CoreLetClause} taking an variable and an expression.
   * 
   * @param var The variable to bind.
   * @param expr The {@link CoreExpression} to evaluate.
   */
  public CoreLetClause(XQueryExpression node, CoreVariable var, CoreExpression expr) {
    super(node, var, expr);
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
    // As in CoreForClause, the variable instance is shared and only the binding expression is
    // cloned, so the identity check in equals still matches the copy.
    CoreLetClause result =
        new CoreLetClause(getXQueryExpression(), getVariable(), (CoreExpression) getExpression()
            .clone());
    // A return expression must be set beforehand, because it is cloned here as well.
    result.setReturnExpression((CoreExpression) getReturnExpression().clone());
    result.setType(getType());
    clone(result);
    return result;
  }

  /**
   * The equals method.
   * 
   * @param o The other object to compare
   * @return <code>true</code> when the two object are equal, otherwise <code>false</code>.
   */
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o instanceof CoreLetClause) {
      CoreLetClause other = (CoreLetClause) o;
      // Both clauses must hold the same variable instance, and their expressions are compared with
      // equals.
      if (getVariable() == other.getVariable()
          && getExpression().equals(other.getExpression())
          && getReturnExpression().equals(other.getReturnExpression())) {
        result = true;
      }
    }
    return result;
  }
}
