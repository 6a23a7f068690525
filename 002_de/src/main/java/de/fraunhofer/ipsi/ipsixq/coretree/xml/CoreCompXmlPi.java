package de.fraunhofer.ipsi.ipsixq.coretree.xml;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a processing instruction inside the core tree.
 *
 */
public class CoreCompXmlPi extends CoreExpressionAbstract implements CoreXmlExpression {
  
  /**
   * Exactly one of ncName and name is set. The list constructor leaves ncName null, and the string
   * constructor leaves name null. hasNameExpr relies on this to tell the two forms apart.
   */
  private final String ncName;
  private final List<CoreExpression> name;
  private final List<CoreExpression> content;
  
  /**
   * Create a new CoreCompXmlPi in cases where a name expression should be computed.
   * @param node The current node in the query tree.
   * @param name List of name expressions.
   * @param content List of value expressions.
   */
  public CoreCompXmlPi(final XQueryExpression node, final List<CoreExpression> name,
      final List<CoreExpression> content) {
    super(node);
    this.ncName = null;
    this.name = name;
    this.content = content;
  }
  
  /**
   * Create a new CoreCompXmlPi if no name expressions are needed.
   * @param node The current node in the query tree.
   * @param ncName Local part of the pi.
   * @param content List of value expressions.
   */
  public CoreCompXmlPi(final XQueryExpression node, final String ncName, 
      final List<CoreExpression> content) {
    super(node);
    this.ncName = ncName;
    this.name = null;
    this.content = content;
  }
  
  @Override
  public Object clone() {
   CoreCompXmlPi result = null;
    // Keeps the naming form of this node. The content list is shallow-copied and must not be null.
    // The name list is shared with the copy.
    if (this.hasNameExpr()) {
      result = new CoreCompXmlPi(this.getXQueryExpression(), this.name, 
          new ArrayList<CoreExpression>(this.content));
    } else {
      result = new CoreCompXmlPi(this.getXQueryExpression(), this.ncName, 
          new ArrayList<CoreExpression>(this.content));
    }
    this.clone(result);
    return result;
  }
  
  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    visitor.process(this);
  }
  
  /**
   * Returns a (possibly empty) list of expressions which yields the content of the processing
   * instruction.
   * @return a list of expressions which yields the content.
   */
  public List<CoreExpression> getContent() {
    return this.content;
  }
  
  /**
   * Returns a list of expressions which yields the name of the processing instruction.
   * @return a (possibly empty) list of expressions which yields the name.
   */
  public List<CoreExpression> getName() {
    // Null when the node was built with a fixed ncName.
    return this.name;
  }
  
  /**
   * Returns the name of the processing instruction.
   * @return the name of the processing instruction.
   */
  public String getNCName() {
    // Null when the name is computed from expressions.
    return this.ncName;
  }
  
  /**
   * Returns true if a corresponding name expression is available.
   * @return true if a corresponding name expression is available.
   */
  public boolean hasNameExpr() {
    if (this.name != null) {
      return true;
    }
    return false;
  }
}
