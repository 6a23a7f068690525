package de.fraunhofer.ipsi.ipsixq.coretree.primary;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import javax.xml.namespace.QName;

/**
 * This class represents a variable inside the core tree.
 *
 */
public class CoreVariable extends CoreExpressionAbstract implements CorePrimaryExpr {
  private QName name;
 
  /**
   * Create a new CoreVariable as a variable reference inside the core tree.
   * @param node The current node in the query tree
   * @param name The variable name.
   */
  public CoreVariable(final XQueryExpression node, final QName name) {
    super(node);
        this.name = name;
  }
  
  /**
   * Returns the name of the variable.
   * @return The name of the variable.
   */
  public QName getName() {
    return this.name;
  }
  
  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override
  public Object clone() {
    CoreExpressionAbstract result = null;
    // The copy shares the QName object, which is immutable.
    result = new CoreVariable(getXQueryExpression(), this.getName());
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreVariable) {
      final CoreVariable other = (CoreVariable) o;
      // QName.equals compares namespace URI and local part only. So a:x and b:x are equal when
      // both prefixes map to the same URI. A null name throws NullPointerException here.
      if (this.getName().equals(other.getName())) {
        result = true;
      }
    }
    return result;
  }
}
