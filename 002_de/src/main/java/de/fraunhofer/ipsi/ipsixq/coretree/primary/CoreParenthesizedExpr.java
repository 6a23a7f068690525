package de.fraunhofer.ipsi.ipsixq.coretree.primary;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * In general there are no parenthesized expressions inside the core tree, but for isolated
 * parenthesized expressions (without any other expression) we need a corresponding class. 
 *
 */
public class CoreParenthesizedExpr extends CoreExpressionAbstract implements CorePrimaryExpr {
  
  /**
   * May be empty, and two nodes with empty lists are equal.
   */
  private final List<CoreExpression> expressions;
  
  /**
   * Creates a new CoreParenthesizedExpr.
   * @param node The current node in the query tree. 
   * @param expr A (possibly empty) list of expressions.
   */
  public CoreParenthesizedExpr(final XQueryExpression node, final List<CoreExpression> expr) {
    super(node);
    this.expressions = expr;
  }
  
  /**
   * Returns the list of expressions which are wrapped by parentheses.
   * @return A list of expressions.
   */
  public List<CoreExpression> getExpressions() {
    return this.expressions;
  }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override public Object clone() {
    CoreExpressionAbstract result = null;
    // Shallow copy. The copy gets its own list, so adding or removing entries does not affect this
    // node, but the expressions in it are shared.
    result = new CoreParenthesizedExpr(getXQueryExpression(), 
        new ArrayList<CoreExpression>(this.getExpressions()));
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreParenthesizedExpr) {
      final CoreParenthesizedExpr other = (CoreParenthesizedExpr) o;
      // List.equals compares element by element, so (a, b) and (b, a) are not equal.
      if (this.getExpressions().equals(other.getExpressions())) {
        return true;
      }
    }
    return result;
  }
}
