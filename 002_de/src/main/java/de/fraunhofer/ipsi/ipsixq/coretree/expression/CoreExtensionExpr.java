package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the extension expression.
 * An extension expression is a node, which holds
 * the pragma expressions and the expressions.
 */
public class CoreExtensionExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The list of expressions of this expression.
   */
  private final List<CoreExpression> expression;

  /**
   * The list of pragma expressions.
   */
  private final List<CorePragma> pragmas;

  /**
   * Creates an instance of extension expression and holding
   * the given expression and pragma expressions.
   * 
   * @param expression The initial expressions.
   * @param pragmas The pragma expressions.
   */
  public CoreExtensionExpr(
    XQueryExpression node,
    List<CoreExpression> expression,
    List<CorePragma> pragmas) {
    // Both lists are stored as given, and getPragmas and getExpression hand out these same lists.
    super(node);
    this.expression = expression;
    this.pragmas = pragmas;
  }

  /**
   * Returns the pragma expressions.
   * 
   * @return The pragma expressions.
   */
  public List<CorePragma> getPragmas() {
    return pragmas;
  }

  /**
   * Returns the expression.
   * 
   * @return the expression.
   */
  public List<CoreExpression> getExpression() {
    return expression;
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
    List<CoreExpression> copiedExpressions = new ArrayList<CoreExpression>();
    List<CorePragma> copiedPragmas = new ArrayList<CorePragma>();

    for (CoreExpression next : expression) {
      copiedExpressions.add((CoreExpression) next.clone());
    }
    for (CorePragma next : pragmas) {
      copiedPragmas.add((CorePragma) next.clone());
    }

    // The copy keeps the same source node as this expression.
    CoreExtensionExpr result =
      new CoreExtensionExpr(getXQueryExpression(), copiedExpressions, copiedPragmas);
    return result;
  }
}
