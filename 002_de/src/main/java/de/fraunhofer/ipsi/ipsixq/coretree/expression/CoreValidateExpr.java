package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.ValidationModeEnum;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the validate expression of Core XQuery.
 */
public class CoreValidateExpr
  extends CoreExpressionAbstract
  implements CoreExpression {

  /**
   * The expression to be validate.
   */
  private final List<CoreExpression> expression;

  /**
   * The validate mode.
   */
  private final ValidationModeEnum validationMode;

  /**
   * Creates an instance of validate expression and holding
   * the given expressions.
   * 
   * @param expression The initial expression.
   * @param validationMode The validate mode.
   */
  public CoreValidateExpr(
	XQueryExpression node,
    List<CoreExpression> expression,
    ValidationModeEnum validationMode) {
    // The list is kept as given, so getExpression returns the caller's own list.
    super(node);
    this.expression = expression;
    this.validationMode = validationMode;
  }

  /**
   * Returns the expression, which should be validated.
   * 
   * @return The list of expressions.
   */
  public List<CoreExpression> getExpression() {
    return this.expression;
  }

  /**
   * Returns the validate mode.
   * 
   * @return the validate mode.
   */
  public ValidationModeEnum getValidationMode() {
    return this.validationMode;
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
    // The new ArrayList is a shallow copy: the list is separate, but the expressions in it are the
    // same instances as in the original. The validation mode value is shared.
    CoreExpressionAbstract result =
      new CoreValidateExpr(
    	getXQueryExpression(),
        new ArrayList<CoreExpression>(getExpression()),
        getValidationMode());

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
    if (o instanceof CoreValidateExpr) {
      CoreValidateExpr other = (CoreValidateExpr) o;
      // List.equals compares the expressions in order, each with its own equals method.
      if (getExpression().equals(other.getExpression())
          && (getValidationMode() == other.getValidationMode()
              || (getValidationMode() != null && getValidationMode().equals(other.getValidationMode())))) {
        result = true;
      }
    }
    return result;
  }
}
