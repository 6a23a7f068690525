package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;

/**
 * The case clause within a "typeswitch" statement.
 * It holds the branch expression, the datatype the switch value is matched against
 * and an optional variable.
 */
public class CoreCaseClause implements Cloneable {

  /**
   * The root expression of the case clause branch.
   */
  private final CoreExpression expression;
  /**
   * The datatype to match.
   */
  private final Type datatype;
  /**
   * The possible variable.
   */
  private final CoreVariable variable;

  /**
   * Creates an instance of a case clause branch.
   * 
   * @param expression The root expression of the case clause branch
   * @param datatype The possible datatype.
   * @param variable The possible variable.
   */
  public CoreCaseClause(CoreExpression expression, Type datatype, CoreVariable variable) {
    // No argument is checked here. The clause keeps the given references as they are.
    this.expression = expression;
    this.datatype = datatype;
    this.variable = variable;
  }

  /**
   * Returns the expression of this case branch.
   * 
   * @return The expression
   */
  public CoreExpression getExpression() {
    return this.expression;
  }

  /**
   * Returns the datatype, which has to match to execute this case branch.
   * 
   * @return The case datatype
   */
  public Type getCaseType() {
    return this.datatype;
  }

  /**
   * Returns the possible variable.
   * 
   * @return The variable
   */
  public CoreVariable getVariable() {
    return variable;
  }

  /**
   * Clones the case clause branch.
   * 
   * @return The copied case clause branch.
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    // Only the branch expression is cloned. The copy shares the Type and the CoreVariable instance
    // with this clause, so an identity check on the variable matches across original and copy.
    CoreCaseClause result = new CoreCaseClause((CoreExpression) getExpression().clone(),
        getCaseType(), getVariable());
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
    if (o instanceof CoreCaseClause) {
      CoreCaseClause other = (CoreCaseClause) o;
      // The expression and the case type are compared with their own equals methods.
      if (getExpression().equals(other.getExpression())
          && getCaseType().equals(other.getCaseType())) {
        result = true;
      }
    }
    return result;
  }
}
