package de.fraunhofer.ipsi.ipsixq.coretree.primary;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * This class represents a literal inside the core tree.
 */
public class CoreLiteral extends CoreExpressionAbstract implements CorePrimaryExpr {
  private Sequence literal;

  /**
   * Create a new CoreLiteral object, which describes a literal value.
   * @param node The current node in the query tree.
   * @param sequence A sequence containing the actual literal.
   */
  public CoreLiteral(final XQueryExpression node, final Sequence sequence) {
    super(node);
    // Kept by reference and not checked for null.
    this.literal = sequence;
  }
  
  /**
   * Returns a value with the actual literal.
   * @return a value with the actual literal.
   */
  public Sequence getLiteral() {
    return this.literal;
  }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override
  public Object clone() {
    CoreExpressionAbstract result = null;
    // The copy shares the same Sequence object with this node.
    result = new CoreLiteral(getXQueryExpression(), this.getLiteral());
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreLiteral) {
      final CoreLiteral other = (CoreLiteral) o;
      // Delegates to Sequence.equals. A null literal makes this throw NullPointerException.
      if (this.getLiteral().equals(other.getLiteral())) {
        result = true;
      }
    }
    return result;
  }
}
