package de.fraunhofer.ipsi.ipsixq.coretree.expression;

import de.fraunhofer.ipsi.xquery.util.QNameExpr;

/**
 * A pragma of an extension expression: its name and its content.
 */
public class CorePragma implements Cloneable {

  /**
   * The name of the pragma, as written in the query.
   */
  private final QNameExpr name;
  /**
   * The content of the pragma.
   */
  private final String content;

  /**
   * Creates a pragma.
   * 
   * @param name The name of the pragma.
   * @param content The content of the pragma.
   */
  public CorePragma(QNameExpr name, String content) {
    this.name = name;
    this.content = content;
  }

  /**
   * Returns the name of the pragma.
   * 
   * @return The name
   */
  public QNameExpr getName() {
    return this.name;
  }

  /**
   * Returns the content of the pragma.
   * 
   * @return The content
   */
  public String getContent() {
    return this.content;
  }

  /**
   * Pragmas are not changed after construction, so the copy shares name and content.
   */
  public Object clone() {
    return new CorePragma(name, content);
  }
}
