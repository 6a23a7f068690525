package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * Abstract class for "let" and "for" clause of a "flr" xquery expression.
 */
public abstract class CoreFLWR extends CoreExpressionAbstract implements CoreExpression {

  /**
   * The variable of the "for" or "let" clause.
   */
  private final CoreVariable var;
  /**
   * The "for" or "let" expression.
   */
  private final CoreExpression expr;
  /**
   * The datatype.
   */
  private Type type;
  /**
   * The "return" expression of the clause.
   */
  private CoreExpression returnExpression;

  /**
   * Creates an instance of binding a variable to an expression.
   * 
   * @param var The variable to bind the expression to	
   * @param expr The expression to evaluate the variable content from
   */
  public CoreFLWR(XQueryExpression node, CoreVariable var, CoreExpression expr) {
    // Only the variable and the binding expression are set here. The type and the return
    // expression stay null until setType and setReturnExpression are called.
    super(node);

    this.var = var;
    this.expr = expr;
  }

  /**
   * Returns the bounded variable.
   * 
   * @return The variable bound to the expression
   */
  public CoreVariable getVariable() {
    return this.var;
  }

  /**
   * Returns the expression for evaluating the variable content.
   * 
   * @return The expression to evaluate the variable content from
   */
  public CoreExpression getExpression() {
    return this.expr;
  }

  /**
   * Returns the datatype of the current variable.
   * 
   * @return the datatype
   */
  public Type getType() {
    return type;
  }

  /**
   * Set the datatype of the variable.
   * 
   * @param type The datatype to set.
   */
  public void setType(Type type) {
    this.type = type;
  }

  /**
   * Sets the "return" expression of the "for" or "let" clause.
   * 
   * @param expression The "return" expression of the clause.
   */
  public void setReturnExpression(CoreExpression expression) {
    // The clone methods of CoreForClause and CoreLetClause clone this return expression. It
    // therefore has to be set before such a clause is cloned.
    this.returnExpression = expression;
  }

  /**
   * Returns the "return" expression of the "for" or "let" clause.
   * 
   * @return The "return" expression of the clause.
   */
  public CoreExpression getReturnExpression() {
    return this.returnExpression;
  }

  /**
   * This function clones this expressions.
   * 
   * @return The clones expression.
   */
  @Override
  abstract public Object clone();
}
