package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a text constructor inside the core tree.
 *
 */
public class CoreComputedTextConstructor extends CoreExpressionAbstract 
    implements CoreXmlExpression {
  private final List<CoreExpression> content;

  /**
   * Create a new CoreComputedTextConstructor.
   * @param node The current node in the query tree.
   * @param content List of the expressions providing the content.
   */
  public CoreComputedTextConstructor(final XQueryExpression node,
      final List<CoreExpression> content) {
    super(node);
    // Kept by reference; the caller's list and this node's list are the same object.
    this.content = content;
  }
  
  /**
   * Returns the list of expressions providing the content of the text node.
   * @return the list of expressions providing the content of the text node.
   */
  public List<CoreExpression> getContent() {
    return this.content;
  }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override public Object clone() {
    CoreExpressionAbstract result = null;
    // Shallow copy. Reordering or removing entries in the copy leaves this node unchanged, but the
    // expressions in both lists are the same objects.
    result = new CoreComputedTextConstructor(
        this.getXQueryExpression(), new ArrayList<CoreExpression>(this.getContent()));
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreComputedTextConstructor) {
      final CoreComputedTextConstructor other = (CoreComputedTextConstructor) o;
      // List.equals makes order significant: the same expressions in a different order are not
      // equal.
      if (this.getContent().equals(other.getContent())) {
        return true;
      }
    }
    return result;
  }
}
