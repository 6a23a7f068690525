package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a document constructor inside the core tree.
 *
 */
public class CoreComputedDocumentConstructor extends CoreExpressionAbstract 
    implements CoreXmlExpression {
  private final List<CoreExpression> content;

  /**
   * Create a new CoreComputedDocumentConstructor.
   * @param node The current node in the query tree.
   * @param content List of the content expressions.
   */
  public CoreComputedDocumentConstructor(final XQueryExpression node,
      final List<CoreExpression> content) {
    super(node);
    // Kept by reference; an empty list is allowed and equals another empty list.
    this.content = content;
  }
  
  /**
   * Returns the list of content expressions.
   * @return the list of content expressions.
   */
  public List<CoreExpression> getContent() {
    return this.content;
  }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override
  public Object clone() {
    CoreExpressionAbstract result = null;
    // Shallow copy. The copy gets its own list, but the content expressions themselves are shared.
    result = new CoreComputedDocumentConstructor(
        this.getXQueryExpression(), new ArrayList<CoreExpression>(
            this.getContent()));
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreComputedDocumentConstructor) {
      final CoreComputedDocumentConstructor other = (CoreComputedDocumentConstructor) o;
      // Content is compared element by element in order; the query-tree node is ignored.
      if (this.getContent().equals(other.getContent())) {
        return true;
      }
    }
    return result;
  }
}
