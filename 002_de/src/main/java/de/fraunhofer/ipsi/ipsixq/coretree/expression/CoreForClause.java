package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * "For" clause of a "flr" XQuery expression. 
 * <p>
 * The "for" clause loops over the given expression binding successively
 * each member of the expression result to the given variable.
 * </p>
 * <p>
 * The "for" variable can contain a position "at". The variable bound by "at" contains the position of the member
 * within the result.
 * </p>
 * <p>Syntax <code>for var $x in &lt;expr&gt; &lt;return-expr&gt;</code><br>
 * An alternative case is <code>for var $x at var $y in &lt;expr&gt; &lt;return-expr&gt;</code>
 * </p>
 * @see CoreFLWR
 */
public class CoreForClause extends CoreFLWR {

  /**
   * The position variable.
   */
  private final CoreVariable posVar; // can be null

  /**
   * Create an instance of {@link CoreForClause} taking an variable and an expression.
   * Not containing an position expression.
   * 
   * @param var The variable to bind consecutively.
   * @param expr The {@link CoreExpression} to evaluate.
   */
  public CoreForClause(XQueryExpression node, CoreVariable var, CoreExpression expr) {
    // Passing null as the position variable marks a clause without an "at" part.
    this(node, var, expr, null);
  }

  /**
   * Create an instance of {@link CoreForClause} taking an variable, an expression,
   * an expression describing a location of the items within the result.
   * 
   * @param var The variable to bind consecutively.
   * @param expr The {@link CoreExpression} to evaluate.
   * @param posVar The location of the items within the result.
   */
  public CoreForClause(XQueryExpression node, CoreVariable var, CoreExpression expr,
      CoreVariable posVar) {
    super(node, var, expr);

    // posVar stays null when there is no position variable. Equals compares it by reference, so
    // two clauses without one match on this field.
    this.posVar = posVar;
  }

  /**
   * Returns the variable indicating the location within the result.
   * 
   * @return The variable indicating the location of the items within the result.
   */
  public CoreVariable getPositionVar() {
    return this.posVar;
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
    CoreForClause result = null;
    // The bound variable and the position variable are reused as the same instances. Only the
    // binding expression and the return expression are cloned, so the identity checks in equals
    // still hold between original and copy.
    result =
        new CoreForClause(getXQueryExpression(), getVariable(), (CoreExpression) getExpression()
            .clone(), posVar);
    // setReturnExpression must have been called on this clause before cloning, because its return
    // expression is cloned here.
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
    if (o instanceof CoreForClause) {
      CoreForClause other = (CoreForClause) o;
      // Variables are compared by identity (==), not by equals. The binding and return expressions
      // use equals.
      if (getVariable() == other.getVariable()
          && getExpression().equals(other.getExpression())
          && getReturnExpression().equals(other.getReturnExpression())
          && this.posVar == other.posVar) {
        result = true;
      }
    }
    return result;
  }
}
