package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.QuantifierEnum;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * This classes implements the quantified expression.
 * 	some $<em>Name</em> in $<em>Context</em> satisfies <em>expression</em><br>
 * resp.<br>
 * every $<em>Name</em> in $<em>Context</em> satisfies <em>expression</em><br>
 * where <em>expression</em> is any expression that evaluates to an effective boolean value.
 */
public class CoreQuantifiedExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * Indicates the kind of quantification, which can be
   * <code>some</code> or <code>every</code>.
   */
  private final QuantifierEnum kind;

  /**
   * The variable receiving the values for evaluating the satisfaction expression. 
   */
  private final CoreVariable var;

  /**
   * The range the values can obtain.
   */
  private final Type type;

  /**
   * The source expression for the values.
   */
  private final CoreExpression inExpr;

  /**
   * The test expression.
   */
  private CoreExpression satExpr;

  /**
   * Creates an instance of a quantified expression.
   * 
   * @param kind The type of satisfaction
   * @param var The variable for the values
   * @param range The source range of the values
   * @param inExpr The source expression
   * @param satExpr The satisfaction expression
   */
  public CoreQuantifiedExpr(
    XQueryExpression node,
    QuantifierEnum kind,
    CoreVariable var,
    Type range,
    CoreExpression inExpr,
    CoreExpression satExpr) {
    // The range argument is stored in the field type and read back through getType.
    super(node);

    this.kind = kind;
    this.var = var;
    this.type = range;
    this.inExpr = inExpr;
    // Only satExpr can change later, through setSatisfiesExpr. The kind, variable, range and
    // inExpr are fixed after construction.
    this.satExpr = satExpr;
  }

  /**
   * Returns the kind of quantification.
   * 
   * @return The kind of quantification
   */
  public QuantifierEnum getKind() {
    return this.kind;
  }

  /**
   * Returns the variable.
   * 
   * @return the variable
   */
  public CoreVariable getVar() {
    return this.var;
  }

  /**
   * Returns the range type of the variable.
   * 
   * @return the type
   */
  public Type getType() {
    return this.type;
  }

  /**
   * Returns the expression specifying the source for the values.
   * 
   * @return the expression specifying the source for the values
   */
  public CoreExpression getInExpr() {
    return this.inExpr;
  }

  /**
   * Returns the expression for satisfying the quantification.
   *
   * @return satExpr the test expression
   */
  public CoreExpression getSatisfiesExpr() {
    return this.satExpr;
  }

  /**
   * Sets a new expression for satisfying the quantification.
   * 
   * @param expr The new expression to use
   */
  public void setSatisfiesExpr(CoreExpression expr) {
    this.satExpr = expr;
  }

  /**
   * This function clones this expressions.
   * 
   * @return The clones expression.
   */
  @Override
  public Object clone() {
    // Here the variable goes through its own clone(), whereas the for and let clauses reuse the
    // variable instance. The range Type and the kind are shared, and the in and satisfies
    // expressions are cloned.
    CoreQuantifiedExpr result =
      new CoreQuantifiedExpr(
        getXQueryExpression(),
        this.kind,
        (CoreVariable) this.var.clone(),
        this.type,
        (CoreExpression) this.inExpr.clone(),
        (CoreExpression) this.satExpr.clone());

    // This runs on the finished copy, after all six fields are set.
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
