package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a comment inside the XML document.
 *
 */
public class CoreComputedXmlComment extends CoreExpressionAbstract implements CoreXmlExpression {
  
  private final List<CoreExpression> content;
  
  /**
   * Create a new CoreComputedXmlComment.
   * @param node The current node in the query tree
   * @param content The content of the comment.
   */
  public CoreComputedXmlComment(final XQueryExpression node,
      final List<CoreExpression> content) {
    super(node);
    // Kept by reference; clone requires it to be non-null because the copy constructor reads it.
    this.content = content;
  }
  
  @Override
  public Object clone() {
    CoreExpressionAbstract result = null;
    // Shallow copy of the content list; the expressions inside are shared with the copy.
    result = new CoreComputedXmlComment(getXQueryExpression(), 
        new ArrayList<CoreExpression>(this.getContent()));
    this.clone(result);
    return result;
  }
  
  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  /**
   * Returns the list of expressions representing the content of the comment.
   * @return the list of expressions representing the content of the comment.
   */
  public List<CoreExpression> getContent() {
    return this.content;
  }
}
