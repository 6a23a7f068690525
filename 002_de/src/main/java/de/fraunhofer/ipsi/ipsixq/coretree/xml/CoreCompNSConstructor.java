package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

/**
 * Representation of a namespace declaration as part of a computed element constructor inside the 
 * core tree.
 *
 */
public class CoreCompNSConstructor extends CoreExpressionAbstract implements CoreXmlExpression {
  
  /**
   * Prefix and URI are fixed at construction and the node has no child expressions. Null values
   * are stored as given, without checks.
   */
  private final XS_NCName ncName;
  private final String value;

  /**
   * Create a new CoreCompNSConstructor.
   * @param node The current node in the query tree.
   * @param ncName The prefix for the namespace.
   * @param value The URI of the namespace.
   */
  public CoreCompNSConstructor(final XQueryExpression node, final XS_NCName ncName, 
      final String value) {
    super(node);
    this.ncName = ncName;
    this.value = value;
  }
  
  /**
   * Returns the prefix of the namespace.
   * @return the prefix of the namespace.
   */
  public XS_NCName getNCName() {
    return this.ncName;
  }
  
  /**
   * Returns the URI of the namespace.
   * @return the URI of the namespace.
   */
  public String getValue() {
    return this.value;
  }

  /**
   * Cloning is not supported for namespace constructors.
   * @return always null.
   */
  @Override
  public Object clone() {
    return null;
  }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    // Dispatches on the static type of this, like the other core nodes.
    visitor.process(this);
  }
}
