package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import javax.xml.namespace.QName;

/**
 * This class represent the element constructor inside the core tree.
 *
 */
public class CoreComputedElementConstructor extends CoreExpressionAbstract {
  
  /**
   * Exactly one of expandedQName and name is non-null, depending on the constructor; hasNameExpr
   * tests name.
   */
  private final QName expandedQName;  
  private final CoreExpression name;
  private final CoreExpression content;
  /**
   * Kept by reference; clones share the same environment object.
   */
  private final BidirectedEnvironment<String, String> localns;
  
  /**
   * Create a new CoreComputedElementConstructor.
   * @param node The current node in the query tree.
   * @param expandedQName Element name as QName - complying to Namespace spec.
   * @param content Content of the element.
   * @param localns Name spaces which are valid in this context.
   */
  public CoreComputedElementConstructor(final XQueryExpression node,
      final QName expandedQName, final CoreExpression content,
      final BidirectedEnvironment<String, String> localns) {
    super(node);
    this.expandedQName = expandedQName;
    this.name = null;
    this.content = content;
    this.localns = localns;
  }
  
  /**
   * Create a new CoreComputedElementConstructor in cases where the name expression should be computed.
   * Corresponds to the computed element constructor.
   * @param node The current node in the query tree
   * @param expr Name expression.
   * @param content Content of the element.
   * @param localns Name spaces which are valid in this context.
   */
  public CoreComputedElementConstructor(final XQueryExpression node,
      final CoreExpression expr, final CoreExpression content,
      final BidirectedEnvironment<String, String> localns) {
    super(node);
    this.expandedQName = null;
    this.name = expr;
    this.content = content;
    this.localns = localns;
  }
  
  /**
   * Returns a name space binding environment.
   * @return a name space binding environment.
   */
  public BidirectedEnvironment<String, String> getLocalns() {
    return this.localns;
  }
  
  /**
   * Returns true if the content is empty otherwise false.
   * @return true if the content is empty otherwise false.
   */
  public boolean isEmpty() {
    // A null content marks an empty element. equals treats two null contents as equal.
    if (this.content == null) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the content of the element.
   * @return the expression which yields the content of the element.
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
   * Returns a QName which yields the name of the element.
   * @return a QName which yields the name of the element.
   */
  public QName getName() {
     return this.expandedQName;
  }
  
  /**
   * Returns the expression which yields the name of the element.
   * @return the expression which yields the name of the element.
   */
  public CoreExpression getNameExpr() {
    return this.name;
  }
  
  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  @Override
  public Object clone() {
    CoreExpressionAbstract result = null;
    // Everything is shared with the copy: name expression, content and namespace environment. A
    // change to any of them through one node is visible through the other.
    if (this.hasNameExpr()) {
      result = new CoreComputedElementConstructor(getXQueryExpression(), 
          this.getNameExpr(), this.getContent(), this.getLocalns());
    } else {
      result = new CoreComputedElementConstructor(getXQueryExpression(), 
          this.getName(), this.getContent(), this.getLocalns());
    }
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreComputedElementConstructor) {
      final CoreComputedElementConstructor other = (CoreComputedElementConstructor) o;
      // The namespace environment is not part of equality, so two elements that differ only in
      // localns are equal. Nodes using different naming forms are never equal.
      if (this.getContent() == null ? other.getContent() == null
          : this.getContent().equals(other.getContent())) {
        if (this.hasNameExpr() && other.hasNameExpr()) {
          if (this.getNameExpr().equals(other.getNameExpr())) {
           return true;
          }
        } else if (!this.hasNameExpr() && !other.hasNameExpr()) {
          // QName equality ignores the prefix. So a:e and b:e with the same namespace URI compare
          // equal.
          if (this.getName().equals(other.getName())) {
            return true;
          }
        }
      }
    }
    return result;
  }
}
