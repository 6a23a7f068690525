package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreFunctionCall;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * Representation of a computed attribute constructor inside the core tree. 
 *
 */
public class CoreComputedAttributeConstructor extends CoreExpressionAbstract {
  
  /**
   * Exactly one of expandedQName and name is set, depending on the constructor; hasNameExpr tests
   * name.
   */
  private final QName expandedQName;
  private final CoreExpression name;
  private final CoreExpression content;
  
  /**
   * Create a new CoreComputedAttributeConstructor.
   * @param node The current node in the query tree
   * @param expandedQName expanded QName complying to XML namespace spec.
   * @param content Content of the attribute value.
   */
  public CoreComputedAttributeConstructor(final XQueryExpression node,
        final QName expandedQName, final CoreExpression content) {
    super(node);
    this.expandedQName = expandedQName;
    this.name = null;
    this.content = content;
  }
  
  /**
   * Create a new CoreComputedAttributeConstructor in cases where the name expression must be computed.
   * Corresponds to the computed attribute constructor. 
   * @param node The current node in the query tree.
   * @param expr Name expression.
   * @param content Content of the attribute value.
   */
  public CoreComputedAttributeConstructor(final XQueryExpression node,
      final CoreExpression expr, final CoreExpression content) {
    super(node);
    this.expandedQName = null;
    this.name = expr;
    this.content = content;
  }
  
  /**
   * Returns true if the attribute value is empty.
   * @return true if the attribute value is empty otherwise false.
   */
  public boolean isEmpty() {
    // A null content marks an empty attribute value. Such a node cannot be cloned or compared,
    // because clone and equals call methods on the content.
    if (this.content == null) {
      return true;
    } 
    return false;
  }
  
  /**
   * Returns the expression which constructs the content of the attribute.
   * @return the expression which constructs the content.
   */
  public CoreExpression getContent() {
    return this.content;
  }
  
  /**
   * Returns true if a name expression is available.
   * @return true if a name expression is available.
   */
  public boolean hasNameExpr() {
    if (this.name != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the name of the attribute.
   * @return the name of the attribute.
   */
  public QName getName() {
     return this.expandedQName;
  }
  
  /**
   * Returns the expression which yields the name of the attribute.
   * @return the expression which yields the name of the attribute.
   */
  public CoreExpression getNameExpr() {
    return this.name;
  }  
  
  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override public Object clone() {
    CoreExpressionAbstract result = null;
    if (this.hasNameExpr()) {
      // The content must be a CoreFunctionCall, otherwise the cast throws ClassCastException.
      // Content is cloned, while the name expression is shared with the copy.
      result = new CoreComputedAttributeConstructor(getXQueryExpression(),
          this.getNameExpr(), (CoreFunctionCall) this.getContent().clone());
          new ArrayList<CoreExpression>(
          new ArrayList<CoreExpression>());
    } else {
      // The QName is shared with the copy; it is immutable.
      final QName name = this.getName();
      result = new CoreComputedAttributeConstructor(getXQueryExpression(),
          name, (CoreFunctionCall) this.getContent().clone());
    }
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreComputedAttributeConstructor) {
      final CoreComputedAttributeConstructor other = (CoreComputedAttributeConstructor) o;
      // Content must match first, and then both nodes must use the same naming form. A node with a
      // name expression never equals one with a fixed QName, even if the expression would yield
      // that name.
      if (this.getContent().equals(other.getContent())) {
        if (this.hasNameExpr() && other.hasNameExpr()) {
          if (this.getNameExpr().equals(other.getNameExpr())) {
           return true;
          }
        } else if (!this.hasNameExpr() && !other.hasNameExpr()) {
          // QName equality ignores the prefix and compares namespace URI and local part.
          if (this.getName().equals(other.getName())) {
            return true;
          }
        }
      }
    }
    return result;
  }
}
