package de.fraunhofer.ipsi.ipsixq.coretree.primary;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a function call inside the core tree.
 *
 */
public class CoreFunctionCall extends CoreExpressionAbstract implements CorePrimaryExpr {
  
  /**
   * Holds one or more declarations. The single-declaration constructor wraps its argument in a
   * one-element list, so equals always compares list against list, whichever constructor built the
   * node.
   */
  private final List<FunctionDeclaration> function;
  private final List<CoreExpression> expressionList;

  /**
   * Create a CoreFunctionCall object which describes a single function call.
   * @param node The current node in the query tree.
   * @param functionDecl A functionDeclaration object which describes the function called.
   * @param expressions A list of the parameter expressions.
   */
  public CoreFunctionCall(final XQueryExpression node,
      final FunctionDeclaration functionDecl, final List<CoreExpression> expressions) {
    super(node);
    this.expressionList = expressions;
    // A fresh mutable list, so this node never shares its function list with the caller in the
    // single-declaration form.
    final List<FunctionDeclaration> function = new ArrayList<FunctionDeclaration>();
    function.add(functionDecl);
    this.function = function;
  }
  
  /**
   * Create a CoreFunctionCall object which describes a list of function calls.
   * @param node The current node in the query tree.
   * @param functionDecls A list of functionDeclaration objects.
   * @param exprs A list of expressions similar to <code>CoreFunctionCall(final XQueryExpression node,
   *              final FunctionDeclaration functionDecl, final List<CoreExpression> expressions)</code>.
   */
  public CoreFunctionCall(final XQueryExpression node,
      final List<FunctionDeclaration> functionDecls, final List<CoreExpression> exprs) {
    super(node);
    this.expressionList = exprs;
    // Both lists are kept by reference, so later changes made by the caller show through
    // getFunction and getExpressions.
    this.function = functionDecls;
  }
  /**
   * Returns the called function.
   * @return the called function.
   */
  public List<FunctionDeclaration> getFunction() { return this.function;}
  
  /**
   * Returns a list of parameter expressions.
   * @return a list of parameter expressions.
   */
  public List<CoreExpression> getExpressions() { return this.expressionList; }

  @Override
  public void acceptVisitor(final VisitorCore visitor) throws XQueryException {
    // The static type of this selects the process overload, so each core node class overrides
    // acceptVisitor itself.
    visitor.process(this);
  }
  
  @Override public Object clone() {
    CoreExpressionAbstract result = null;
    // The copy shares the function list and gets a shallow copy of the expression list. The cast
    // requires an ArrayList; any other List type throws ClassCastException.
    result = new CoreFunctionCall(getXQueryExpression(),
        this.getFunction(), (List<CoreExpression>) ((ArrayList<CoreExpression>) 
            getExpressions()).clone());
    this.clone(result);
    return result;
  }
  
  @Override
  public boolean equals(final Object o) {
    boolean result = false;
    if (o instanceof CoreFunctionCall) {
      final CoreFunctionCall other = (CoreFunctionCall) o;
      // Declarations and parameter expressions are compared in order; the query-tree node is not
      // compared.
      if (getExpressions().equals(other.getExpressions())) {
        if (getFunction().equals(other.getFunction())) {
          return true;
        }
      }
    }
    return result;
  }
}
