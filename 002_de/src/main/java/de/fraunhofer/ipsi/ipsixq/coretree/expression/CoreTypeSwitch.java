package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class stands for the "typeswitch" statement of XQuery.
 */
public class CoreTypeSwitch
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The main expression of the "typeswitch".
   */
  private final List<CoreExpression> switchExpr;

  /**
   * The list of "case" clauses.
   */
  private final List<CoreCaseClause> caseClauses;

  /**
   * The default case.
   */
  private CoreExpression defaultExpr;

  /**
   * The bounded variable.
   */
  private final CoreVariable variable;

  /**
   * Creates an instance of the "typeswitch". Checking a list of
   * expressions against the datatypes. Returning the expression
   * for the matching datatype.
   * 
   * @param switchExpr The expression to type check.
   * @param caseClauses The list of "case" clauses.
   * @param variable The bounded variable to use for matching.
   */
  public CoreTypeSwitch(
    XQueryExpression node,
    List<CoreExpression> switchExpr,
    List<CoreCaseClause> caseClauses,
    CoreVariable variable) {
    // The default expression is not part of the constructor. It stays null until
    // setDefaultExpression is called.
    super(node);

    this.switchExpr = switchExpr;
    this.caseClauses = caseClauses;
    this.variable = variable;
  }

  /**
   * Sets the default case of the "typeswitch".
   * 
   * @param expression the default case of the "typeswitch"
   */
  public void setDefaultExpression(CoreExpression expression) {
    this.defaultExpr = expression;
  }

  /**
   * This function returns, whether the typeswitch contains a variable.
   * 
   * @return <code>true</code> if the typeswitch contains a variable,
   * 			otherwise <code>false</code>.
   */
  public boolean hasVariable() {
    // A typeswitch without a bound variable holds null here, and this method reports that case as
    // false.
    if (this.variable != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the list of switch expressions.
   * 
   * @return The list of switch expressions
   */
  public List<CoreExpression> getSwitchExpression() {
    return switchExpr;
  }

  /**
   * This function returns the variable bound in the typeswitch.
   * 
   * @return The variable bound in the typeswitch.
   */
  public CoreVariable getVariable() {
    return variable;
  }

  /**
   * This function returns the list with the case clauses.
   * 
   * @return the list with the case clauses.
   */
  public List<CoreCaseClause> getCaseClauses() {
    return caseClauses;
  }

  /**
   * This function returns the default expression.
   * 
   * @return the default expression.
   */
  public CoreExpression getDefaultExpression() {
    return this.defaultExpr;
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
    // Each case clause is cloned. This deep copies its branch expression, while its type and
    // variable stay shared.
    List<CoreCaseClause> copiedClauses = new ArrayList<CoreCaseClause>();
    Iterator<CoreCaseClause> it = getCaseClauses().iterator();
    while (it.hasNext()) {
      CoreCaseClause caseClause = it.next();
      copiedClauses.add((CoreCaseClause) caseClause.clone());
    }
    // The switch expressions are copied into a new list but remain the same instances, and the
    // bound variable is shared. The default expression is cloned, so it must be set before
    // cloning.
    CoreExpressionAbstract result =
      new CoreTypeSwitch(
        getXQueryExpression(),
        new ArrayList<CoreExpression>(getSwitchExpression()),
        copiedClauses,
        getVariable());
    ((CoreTypeSwitch) result).setDefaultExpression((CoreExpression) getDefaultExpression().clone());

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
    if (o instanceof CoreTypeSwitch) {
      CoreTypeSwitch other = (CoreTypeSwitch) o;
      // Switch expressions and case clauses compare as lists, element by element and in order. The
      // bound variable must be the same instance in both.
      if (getSwitchExpression().equals(other.getSwitchExpression())
          && getVariable() == other.getVariable()
          && getCaseClauses().equals(other.getCaseClauses())
          && getDefaultExpression().equals(other.getDefaultExpression())) {
        result = true;
      }
    }
    return result;
  }

}
