/*
 * Evaluates a core expression tree by visiting each node, computing its value against a dynamic
 * context of variable bindings and function implementations and a static context of namespaces,
 * types and modes, and storing that value on the node with setEvalResult. Callers obtain a child's
 * value through evaluate(this), so evaluation recurses down the tree. Binding constructs extend
 * the shared variable environment before their body runs and trim it afterwards. Let bindings are
 * stored unevaluated and computed on first lookup. Every node and value is created through one
 * DatamodelManager, and the isConstructor flag tells nested element constructors whether an
 * enclosing constructor may adopt their result without copying it.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.bridges.annotator.ExceptionThrowingXMLErrorHandler;
import de.fraunhofer.ipsi.bridges.xquery.xerxes.DMtoInfosetConfiguration;
import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCaseClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreCastableExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreConditionalExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreExtensionExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreForClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLetClause;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreLogicalOperator;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreQuantifiedExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreTypeSwitch;
import de.fraunhofer.ipsi.ipsixq.coretree.expression.CoreValidateExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreFunctionCall;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreLiteral;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreParenthesizedExpr;
import de.fraunhofer.ipsi.ipsixq.coretree.primary.CoreVariable;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreCompNSConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreCompXmlPi;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedAttributeConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedDocumentConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedElementConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedTextConstructor;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedXmlComment;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreAxisStep;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreKindTest;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreNameTest;
import de.fraunhofer.ipsi.ipsixq.coretree.xpath.CoreNodeTest;
import de.fraunhofer.ipsi.ipsixq.datamodel.dom.DM_DocumentNodeDom;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.util.SchemaManager;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.util.TimeStatistics;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Int;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_QName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.CommentNode;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.ProcessingInstructionNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;
import de.fraunhofer.ipsi.xquery.enums.AxisEnum;
import de.fraunhofer.ipsi.xquery.enums.ConstructionModeEnum;
import de.fraunhofer.ipsi.xquery.enums.InheritModeEnum;
import de.fraunhofer.ipsi.xquery.enums.LogicalOperatorEnum;
import de.fraunhofer.ipsi.xquery.enums.PreserveModeEnum;
import de.fraunhofer.ipsi.xquery.enums.QuantifierEnum;
import de.fraunhofer.ipsi.xquery.errors.DynamicError;
import de.fraunhofer.ipsi.xquery.errors.StaticError;
import de.fraunhofer.ipsi.xquery.errors.TypeError;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;
import de.fraunhofer.ipsi.xquery.tree.XQueryNode;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import lombok.SneakyThrows;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;

/**
 * Walks the CoreTree and evaluates all expressions and constructors
 * using the given DatamodelManager
 */
public class VisitorCoreEvaluate extends VisitorCoreAbstract
    {

    private static final boolean timeCount = false;
    private static final boolean lazy = true;
    
    
    /** dynamic environment of expression, created at runtime */
    private final EvaluationContext dynEnv;

    /** static environment of expression created statically */
    private final StaticContext statEnv;

    /**
     * Source of every new sequence, atomic value and node built here; it is taken from the query
     * handler factory's singleton rather than passed in, and stays fixed once the visitor is
     * constructed.
     */
    private final DatamodelManager manager;


    /**
     * Constructor of the visitor
     * used the datamodel for creating and constructing new nodes
     * accessing datasources and so on.
     * @param evalContext
     *            the dynamic context for variables and functions implementations
     * @param context
     *            the static context containing the static type hierarchy and datasources
     */
    public VisitorCoreEvaluate(EvaluationContext evalContext, StaticContext context)
        {
        // The dynamic context is changed during evaluation: binding constructs declare and remove
        // entries in its varValue, and lookupVar replaces lazy bindings with their computed
        // values.
        dynEnv   = evalContext;
        statEnv  = context;
        manager  = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
        }



    @Override
    public void process(CoreLiteral op)
        {
        // A literal needs no computation; its stored literal is the result as it stands.
        op.setEvalResult(op.getLiteral());
        }



    @Override
    public void process(CoreVariable op)
        throws XQueryException
        {
        Sequence content = null;
        // Clearing isConstructor during the lookup means an element constructor that is evaluated
        // lazily through a let binding is not marked unreferenced. An enclosing constructor then
        // clones that element instead of adopting a node the variable still holds. The old flag is
        // restored afterwards so the surrounding content evaluation keeps its mode.
        boolean oldIsConstructor = isConstructor;
        isConstructor = false;
        content = lookupVar(op.getName(),op.getXQueryExpression().getPosition());
        isConstructor = oldIsConstructor;
        op.setEvalResult(content);
        }
    
    /**
     * Resolves a variable binding, which holds one of three things: a Sequence already computed,
     * an Integer stored by a for clause's position variable, or the CoreLetClause itself while the
     * let is still unevaluated. The last two are converted to a Sequence and declared again, so
     * later lookups of the same name find the ready Sequence. A missing binding is reported as a
     * variable not in scope at pos, and any other stored type raises an internal error.
     */
    private Sequence lookupVar(QName var,PositionInfo pos) throws XQueryException
        {
        Sequence content = null;
        Object temp = dynEnv.varValue.lookup(var);

        if (temp == null)
            {
            throw new XQueryException(pos,StaticError.VARIABLE_NOT_INSCOPE);
            }
        else
            if (temp instanceof Sequence)
                {
                //call by value 
                content = (Sequence)temp;
                }
            else if (temp instanceof Integer)
                {
                // A position variable bound to Integer 2 becomes an xs:int atomic value 2 here;
                // the binding is swapped so the conversion happens only once for that binding.
                dynEnv.varValue.remove(var);
                content = manager.newAtomicValue(new XS_Int(((Integer) temp).intValue()));
                dynEnv.varValue.declare(var, content);
                }
            else if (temp instanceof CoreLetClause)
                {
                // value for variable not yet bound
                CoreLetClause expr = (CoreLetClause) temp;
                // The unevaluated binding is dropped before the let expression runs, so evaluating
                // the expression does not meet this same clause again under the variable's name.
                dynEnv.varValue.remove(var);
                content = expr.getExpression().evaluate(this);

                // The let's declared type, when present, is checked only now, at first use; a
                // mismatch raises an unexpected-type error that names both the value and the type.
                if ((expr.getType() != null) && (!expr.getType().matches(content, statEnv)))
                    {
                    throw new XQueryException(pos,TypeError.UNEXPECTED_TYPE, new String[]{content.toString(), expr.getType().toString()});
                    }
                else 
                    {
                    // From here on the variable is bound to the computed sequence, so the let
                    // expression is evaluated at most once for each binding of the clause.
                    dynEnv.varValue.declare(var,content);
                    }

                } else {
                    System.out.println(temp.getClass());
                throw new XQueryException(pos,"Internal error: unexpected type");
                }
        return content;
        }



    /**
     * Calls a function in three stages: evaluate every argument, choose the first declaration from
     * op.getFunction() whose parameters each accept the matching argument after againstPromotesTo,
     * then run the implementation the dynamic context holds for that declaration with the
     * converted values.
     */
    @Override
    public void process(CoreFunctionCall op)
        throws XQueryException
        {
        Sequence result = null;
        TimeStatistics time = null;
        /**
         * We want to have a variable on the stack
         * Therefore we process all parameters and save them
         * to the parameter array for later use
         */
        Sequence[] vals = new Sequence[op.getExpressions().size()];


        /**
         * evaluate all expressions
         *
         */
        for (int i=0; i < op.getExpressions().size(); i++)
            {
            // Arguments are evaluated once, in order, before any candidate is tried, so rejecting
            // a candidate never evaluates them again.
            vals[i] = (op.getExpressions().get(i)).evaluate(this);
            }

        // values holds the arguments as converted for the candidate being tried; entries left by a
        // rejected candidate are overwritten by the next candidate's conversions.
        Sequence[] values = new Sequence[vals.length];
        /**
         * For all expressions
         * (given in vals[])
         * Here the type should be checked for the implementation
         */
        FunctionDeclaration func = null;
        // The outer loop ends as soon as a candidate survives the inner loop with func still set.
        // A null from againstPromotesTo for any parameter clears func, which stops the inner loop
        // and sends the outer loop on to the next declaration. For example, if the first
        // declaration has an xs:string parameter and the argument is "a", that declaration is
        // chosen and later ones are never examined.
        Iterator<? extends FunctionDeclaration> it = op.getFunction().iterator();
        // find correct implementation
        while (it.hasNext() && ((func == null)))
            {
            func = (FunctionDeclaration) it.next();
            int paramLength = func.getParameterTypes().length;
            for (int i = 0; ((func != null) && (i < paramLength)); i++)
                {
                Type paramType = func.getParameterTypes()[i];
                Sequence value = this.againstPromotesTo(vals[i],
                        (op.getExpressions().get(i)).getResultType(),
                        paramType);
                if (value == null)
                    {
                    func = null;
                    }
                else
                    {
                    values[i] = value;
                    }
                } // for i	
            } // while it   
        // When no candidate accepts all arguments, the call fails with a mismatched-parameter-type
        // error that names the function set.
        if (func != null)
            {
            // only one function should match (2 functions should not
            // have the same QName
            try
                {
                // The implementation is looked up by the chosen declaration; a declaration without
                // a registered definition is reported with the function's name rather than as a
                // type mismatch.
                FunctionDefinition funcDef = dynEnv.funcDefn.lookup(func);
                if (funcDef == null)
                    {
                    throw new XQueryException(op.getXQueryExpression().getPosition(),
                                              "Function implementation not found: " + func.getName().toString());
                    }
                // The implementation receives the converted argument values plus both contexts, so
                // it can read variables and static settings itself.
                result = funcDef.evaluate(values, statEnv, dynEnv);
                }
            catch (FunctionException e) // catch function error
                {
                // A FunctionException is rethrown as an XQueryException at the call's position. It
                // carries the error code when the exception has one and its message otherwise.
                e.printStackTrace();
                if (e.getError() != null)
                    {
                    throw new XQueryException(op.getXQueryExpression().getPosition(),e.getError());
                    }
                else
                    throw new XQueryException(op.getXQueryExpression().getPosition(),e.getMessage());
                }
            op.setEvalResult(result);
            }
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.MISMATCHED_PARAMETER_TYPE,
                                      new String[]{op.getFunction().toString()});
        }



    /**
     * Evaluates one axis step from the context item, which is read from the step's dot variable
     * and must be a single node. An empty or longer context sequence already fails in makeItem,
     * and a single non-node item raises context-item-is-not-a-node. Matching nodes are appended to
     * a fresh sequence, and any axis other than the eight handled below raises axis-not-supported.
     */
    @Override
    public void process(CoreAxisStep op)
        throws XQueryException
        {
        TimeStatistics time = null;
        Sequence result = manager.newSequence();
        Item current = makeItem(lookupVar(op.getDotVar(), op.getXQueryExpression().getPosition()),op.getXQueryExpression());
        Node currentNode = null;
        if (current instanceof Node)
            currentNode = (Node) current;
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),
                                      TypeError.CONTEXT_ITEM_IS_NOT_A_NODE,
                new String[]{current.toString()});

        if (op.getKind() == AxisEnum.child)
            child(currentNode, result, op.getNodeTest());
        else
            if (op.getKind() == AxisEnum.attribute)
                {
                // Attributes are filtered with the same node test as children; each item returned
                // by attributes() is cast to Node.
                Sequence axis = currentNode.attributes();
                Iterator<Item> it = axis.iterator();
                while (it.hasNext())
                    {
                    Node node = (Node) it.next();
                    if (this.nodeTestMatches(node, op.getNodeTest()))
                        result.add(node);
                    }
                }
            else
                if (op.getKind() == AxisEnum.descendant_or_self)
                    {
                    // The node itself is added before its descendants, so the result stays in
                    // document order.
                    if (this.nodeTestMatches(currentNode, op.getNodeTest()))
                        result.add(currentNode);
                    descendant(currentNode, result, op.getNodeTest());
                    }
                else if (op.getKind() == AxisEnum.descendant)
                    descendant(currentNode, result, op.getNodeTest());
                else
                    if (op.getKind() == AxisEnum.self)
                        {
                        if (this.nodeTestMatches(currentNode, op.getNodeTest()))
                            result.add(currentNode);
                        }
                    else
                        if (op.getKind() == AxisEnum.parent)
                            {
                            // When parent() gives null, nodeTestMatches treats it as no match, so
                            // the parent step yields an empty sequence for such a node.
                            if (this.nodeTestMatches(currentNode.parent(), op.getNodeTest()))
                                result.add(currentNode.parent());
                            }
                        else
                            if (op.getKind() == AxisEnum.ancestor)
                                ancestor(currentNode, result, op.getNodeTest());
                            else if (op.getKind() == AxisEnum.ancestor_or_self)
                                {
                                // The node itself comes first, then its ancestors nearest first,
                                // so this axis is produced in reverse document order: for an
                                // element inside a root element inside a document, the order is
                                // element, root element, document node, when all of them pass the
                                // test.
                                if (this.nodeTestMatches(currentNode, op.getNodeTest()))
                                    result.add(currentNode);
                                ancestor(currentNode, result, op.getNodeTest());
                                }
                            else
                                throw new XQueryException(op.getXQueryExpression().getPosition(),
                                                          StaticError.AXIS_NOT_SUPPORTED);
        op.setEvalResult(result);
        }



    /**
     * match the node test
     * @param node the node the index cursor is at
     * @param nodeTest the nodeTest
     * @return boolean true if the node matches the nodeTest
     */
    private boolean nodeTestMatches(Node node, CoreNodeTest nodeTest) throws XQueryException{
        // Name tests compare the node's name against the test's QNameExpr, after turning an empty
        // namespace, prefix or local part into null. Kind tests delegate to the test type's
        // matches. A null node never matches any test, and a node without a name never matches a
        // name test.
        boolean result = false;
        QNameExpr qname1, qname2;
        if (node != null)
            if (nodeTest instanceof CoreNameTest)
                {
                if (node.nodeName() != null)
                    {
                    // compare names
                    QName nodeName = node.nodeName();
                    // If node is non empty string use it. Otherwise use null
                    String uri = (!nodeName.getNamespaceURI().equals("") ? nodeName.getNamespaceURI() : null);
                    String prefix = (!nodeName.getPrefix().equals("") ? nodeName.getPrefix() : null );
                    String local = (!nodeName.getLocalPart().equals("") ? nodeName.getLocalPart() : null );
                    qname1 = new QNameExpr(uri, prefix, local);
                    qname2 = ((CoreNameTest) nodeTest).getName();
                    // A full wildcard accepts any node that has a name.
                    if (qname2.isAny())
                        {
                        result = true;
                        }
                    else if (qname2.isAnyLocalName())
                        {
                        // With a wildcard local name, the node matches when its namespace agrees
                        // with the test. That holds in three cases: no namespace and no prefix in
                        // the test; the URI bound statically to the test's prefix; or, for an
                        // unprefixed test, the default element namespace. URIs are compared, not
                        // prefixes, so a test p:* matches an element written q:item when p and q
                        // are both bound to the same namespace.
                        if (((qname1.getNamespaceURI() == null) && (qname2.getPrefix() == null)) ||
                            ((qname1.getNamespaceURI() != null) && (qname2.getPrefix() != null) &&
                             (qname1.getNamespaceURI().equals(statEnv.namespace.lookup(qname2.getPrefix())))) ||
                            ((qname1.getNamespaceURI() != null) && (qname2.getPrefix() == null) &&
                             (qname1.getNamespaceURI().equals( (statEnv).default_elem_namespace))))
                            result = true;
                        }
                    else if (qname1.getLocalPart().equals(qname2.getLocalPart()))
                        {
                        // With equal local names, the node matches when the test accepts any
                        // namespace or when the namespaces agree as in the wildcard case. For an
                        // unprefixed test on a node in no namespace, this branch also requires
                        // that no default element namespace is declared.
                        if ((qname2.isAnyNamespace()) ||
                            ( ((qname1.getNamespaceURI()==null) && (qname2.getPrefix()==null) && (statEnv).default_elem_namespace==null)) ||
                            ((qname1.getNamespaceURI() != null) && (qname2.getPrefix() != null) &&
                             (qname1.getNamespaceURI().equals(statEnv.namespace.lookup(qname2.getPrefix())))) ||
                            ((qname1.getNamespaceURI() != null) && (qname2.getPrefix() == null) &&
                             (qname1.getNamespaceURI().equals((statEnv).default_elem_namespace))))
                            result = true;
                        }
                    } // if != null
                } // instanceof CoreNameTest
            else
                {
                // nodeTest is KindTest
                // which type does the node have ?
                CoreKindTest test = (CoreKindTest) nodeTest;
                // A kind test leaves the decision to its type, which checks the node against the
                // static context.
                result = test.getType().matches(node, statEnv);
                }
        return result;
        }



    @Override
    public void process(CoreKindTest test)
        {
        // Node tests are not visited on their own: process(CoreAxisStep) passes them to
        // nodeTestMatches, so reaching either of these methods throws.
        throw new RuntimeException("not implemented!");
        }



    @Override
    public void process(CoreNameTest node)
        {
        throw new RuntimeException("not implemented!");
        }



    @Override
    public void process(CoreParenthesizedExpr op)
        throws XQueryException
        {
        // Expressions inside the parentheses are evaluated in order and concatenated into one
        // sequence.
        op.setEvalResult(process(op.getExpressions()));
        }



    @Override
    public void process(CoreLogicalOperator op)
        throws XQueryException
        {
        // The left operand must evaluate to exactly one atomic item whose value is an XS_Boolean;
        // otherwise makeItem or the casts fail. The right operand is evaluated only when the left
        // one cannot decide. For true or X and for false and X, the left item is returned without
        // evaluating X, so errors inside X are never raised in those cases.
        AtomicValue result = null;
        Item left = makeItem(op.getLeft().evaluate(this),op.getXQueryExpression());
        XS_Boolean leftValue = (XS_Boolean) ((AtomicValue) left).value();
        // no fs:ddo (just logic)
        if (leftValue.booleanValue())
            {
            if (op.getOperation() == LogicalOperatorEnum.and)
                {
                Item right = makeItem(op.getRight().evaluate(this),op.getXQueryExpression());
                result = (AtomicValue) right;
                }
            else // op.getOperation() == or
                result = (AtomicValue) left;
            }
        else
            {
            if (op.getOperation() == LogicalOperatorEnum.or)
                {
                Item right = makeItem(op.getRight().evaluate(this),op.getXQueryExpression());
                result = (AtomicValue) right;
                }
            else  // and
                result = (AtomicValue) left;
            }
        op.setEvalResult(result);
        }




    /**
     * Set by process(CoreComputedElementConstructor) while its content is evaluated and restored
     * afterwards, and cleared by process(CoreVariable) for the length of a lookup. It therefore
     * marks elements built directly as part of another constructor's content.
     */
    private boolean isConstructor = false;

    /**
     * Builds an element from its evaluated content. Attribute nodes must all come before any other
     * item. Each attribute name may occur only once. Element nodes are either adopted directly or
     * cloned, adjacent atomic values become one text node of their string values joined by single
     * spaces, empty text nodes are dropped, and the in-scope namespace bindings in ns are extended
     * as needed.
     */
    @Override
    @SneakyThrows
    public void process(CoreComputedElementConstructor op)
        throws XQueryException
        {
        ElementNode result = null;
        Sequence attributes = manager.newSequence();
        Sequence children = manager.newSequence();
        // ns is whatever op.getLocalns() returns; it is extended in place below and handed to the
        // new element. Child elements receive copies of only the bindings present when each child
        // is processed.
        BidirectedEnvironment<String,String> ns = op.getLocalns();
        // no ddo yet!
        Set<QName> attrNames = new HashSet<>();

        if (op.getContent() != null)
            {
            boolean oldIsConstructor = isConstructor;
            // Setting isConstructor while the content runs lets nested element constructors mark
            // their results unreferenced, which is what allows the loop below to adopt them
            // without cloning.
            isConstructor = true;
            Sequence res = (op.getContent()).evaluate(this);
            isConstructor = oldIsConstructor;
            boolean nonAttributeProcessed = false;
            String text = null;
            for (Item item : res) {
                // Pending text from atomic values is flushed before any non-atomic item. For
                // content (1, "a", <b/>, 2) the children are therefore text "1 a", element b, then
                // text "2".
                if (text != null && !(item instanceof AtomicValue)) {
                    children.add(manager.newTextNode(text));
                    text = null;
                }
                // The empty-text check comes after the flush, so an empty text node still ends a
                // run of atomic values: 1, an empty text node, then 2 gives two text nodes, "1"
                // and "2".
                if (item instanceof TextNode && item.stringValue().length() == 0)
                    continue;
                if (item instanceof AttributeNode)
                    {
                    // Once any non-attribute item has been seen, a later attribute raises
                    // unexpected-attribute-node. Names are compared as QName objects, which
                    // compare namespace URI and local part but not prefix, so two attributes with
                    // different prefixes for the same URI and local name count as duplicates.
                    if (nonAttributeProcessed)
                        throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_ATTRIBUTE_NODE);
                    AttributeNode attributeNode = (AttributeNode)item;
                    if (attrNames.contains(attributeNode.nodeName()))
                        throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.NON_DISTINCT_ATTRIBUTE_NAMES);
                    attrNames.add(attributeNode.nodeName());
                    attributes.add(attributeNode);
                    // When the attribute's namespace has a prefix in the static context and ns has
                    // no prefix for it yet, that static binding is added, so the new element
                    // declares the namespace its attribute uses.
                    String uri = attributeNode.nodeName().getNamespaceURI();
                    if ((!uri.equals("")) && ((statEnv).namespace.reverseLookup(uri) != null) &&
                        (ns.reverseLookup(uri) == null))
                        ns.declare((statEnv.namespace).reverseLookup(uri), uri);
                    }
                else
                {
                    nonAttributeProcessed = true;
                    if (item instanceof Node)
                    {
                        Node node = (Node)item;
                        ElementNode elem = null;
                        if (item instanceof ElementNode)
                        {
                            // An unreferenced element was built directly within this content, so
                            // it is taken over as it is. It only gains the constructor's bindings
                            // for prefixes it lacks, and its own bindings win on a clash.
                            if (!node.isReferenced())
                            {
                                elem = (ElementNode)item;
                                //add current namespaces to element
                                BidirectedEnvironment<String,String> elem_ns = elem.namespaceBindings();
                                for (String s : ns.keys())
                                    if (!elem_ns.contains(s))
                                        elem_ns.declare(s, ns.lookup(s));
                            }
                            else
                            {
                                // A referenced element may still be reachable elsewhere, for
                                // example through a variable, so it is cloned before being
                                // attached. Under no-preserve the copy's unused namespace bindings
                                // are removed, and under inherit it gains the constructor's
                                // bindings for prefixes it lacks.
                                item = (Node)node.clone();
                                elem = (ElementNode) item;
                                if ((statEnv).preserveMode == PreserveModeEnum.no_preserve)
                                    this.deleteUnusedNamespaces(elem);
                                if ((statEnv).inheritMode == InheritModeEnum.inherit)
                                {
                                    //check also substitute namespaces
                                    BidirectedEnvironment<String,String> elem_ns = elem.namespaceBindings();
                                    for (String key : ns.keys())
                                        if (!elem_ns.contains(key))
                                            elem_ns.declare(key, ns.lookup(key));
                                }
                            }
                        }
                        children.add((Node)item);
                    }
                    else {
                        // Adjacent atomic values become one text node, joined by single spaces.
                        if (item instanceof AtomicValue) {
                            text = text == null ? item.stringValue() : text + " " + item.stringValue();
                        }
                    }
                }
            }
            // Atomic values at the end of the content become the final text node; other item kinds
            // that are neither nodes nor atomic values are skipped.
            if (text != null)
                children.add(manager.newTextNode(text));
        }
        // create QName for elementName if needed
        QName name = null;
        if (op.hasNameExpr())
            {
            // A computed name must evaluate to exactly one xs:QName atomic value. Its prefix is
            // not carried into the new QName, and a missing namespace name becomes the empty URI.
            Item item = makeItem(op.getNameExpr().evaluate(this),op.getXQueryExpression());
            if ((item instanceof AtomicValue) && (((AtomicValue) item).value() instanceof XS_QName))
                {
                XS_QName qname = (XS_QName) ((AtomicValue) item).value();
                name = new QName(qname.getNamespaceName() == null ? "" : qname.getNamespaceName().toString(),
                                 qname.getLocalName().toString());
                }
            else
                throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{item.toString(),"test"});
            }
        else {
            name = op.getName();
        }
        // check if namespace already contained in NameSpaceBindings
        String uri = name.getNamespaceURI();
        // The element's own namespace gets a binding by the same rule used for attribute
        // namespaces above.
        if ((!uri.equals("")) && ((statEnv).namespace.reverseLookup(uri) != null) &&
            (ns.reverseLookup(uri) == null))
            {
            ns.declare((statEnv.namespace).reverseLookup(uri), uri);
            }
        // The type annotation follows the construction mode: preserve gives the any-type name, and
        // every other mode gives the untyped name.
        result = manager.newElementNode(name,attributes,children,
                                               (statEnv.constructionMode == ConstructionModeEnum.preserve ?   RepeatType.XS_ANYTYPE_NAME : CombineType.XDT_UNTYPED_NAME),
                                               false,ns,statEnv);
        // Only an element built while an enclosing constructor's content is being evaluated is
        // marked unreferenced; a top-level or variable-bound one keeps whatever the manager set.
        if (isConstructor)
            result.setIsReferenced(false);
        op.setEvalResult(result);
        }


    /**
     * deletes child namespaces not used by node
     */
    private void deleteUnusedNamespaces(ElementNode elem)
        {
        // Rebuilds the element's bindings from scratch, keeping only prefixes it visibly uses.
        // These are the prefix for its own name's namespace, the prefixes for its attributes'
        // namespaces, and any prefix written before the first colon of an attribute value, looked
        // up first in the static context and then in the element's old bindings. Each element
        // child is trimmed the same way, on its own, before this element's bindings are replaced.
        BidirectedEnvironment<String,String> elem_ns = elem.namespaceBindings();
        BidirectedEnvironment<String,String> newElemNsEnv = manager.newNamespaceEnvironment();

        // Search in QName
        String uri = elem.nodeName().getNamespaceURI();
        if ((!uri.equals("")) && (elem_ns.reverseLookup(uri) != null)  &&
            (newElemNsEnv.reverseLookup(uri) == null))
            newElemNsEnv.declare(elem_ns.reverseLookup(uri), uri);
        // Search in attribute QNames
        for (Item attr : elem.attributes()) {
            String attr_uri = ((AttributeNode) attr).nodeName().getNamespaceURI();
            if ((!attr_uri.equals("")) && (elem_ns.reverseLookup(attr_uri) != null) &&
                (newElemNsEnv.reverseLookup(attr_uri) == null))
                newElemNsEnv.declare(elem_ns.reverseLookup(attr_uri),
                        attr_uri);
            // Search in attribute values
            String s = ((AttributeNode) attr).stringValue();
            // The colon scan is purely textual: a value such as "xs:integer" keeps the prefix xs
            // when xs is bound, while a value like "a:b:c" only checks "a" and a value without a
            // colon keeps nothing.
            int index = s.indexOf(":");
            if (index != -1) {
                String prefix = s.substring(0, index);
                if ((statEnv).namespace.lookup(prefix) != null)
                    newElemNsEnv.declare(prefix, (statEnv).namespace.lookup(prefix));
                else if (elem_ns.lookup(prefix) != null)
                    newElemNsEnv.declare(prefix, elem_ns.lookup(prefix));
            }
        }
        // Search in children (maybe qname definition or references goes on)
        if (elem.children() != null)
            {
            Sequence seq = elem.children();
            for (int i = 0; i < seq.size(); i++)
                if (seq.get(i) instanceof ElementNode)
                    deleteUnusedNamespaces((ElementNode) seq.get(i));
            }
        // Every binding not collected above is dropped from this element.
        elem.setNamespaceBindings(newElemNsEnv);
        }

    /**
     * Builds an attribute node, annotated as untyped atomic, from a static or computed name and
     * the string value of its content.
     */
    @Override
    public void process(CoreComputedAttributeConstructor op)
        throws XQueryException
        {
        AttributeNode result = null;
        QName name = null;

        if (op.hasNameExpr())
            {
            Item temp = makeItem(op.getNameExpr().evaluate(this),op.getXQueryExpression());
            if ((temp instanceof AtomicValue) && (((AtomicValue) temp).value() instanceof XS_QName))
                {
                XS_QName qname = (XS_QName) ((AtomicValue) temp).value();
                name = new QName(qname.getNamespaceName() == null ? "" : qname.getNamespaceName().toString(),
                                 qname.getLocalName().toString());
                // Names in the xmlns namespace, and the name xmlns with no namespace, are rejected
                // with invalid-attribute-name, both compared without regard to case; a computed
                // name XMLNS in no namespace is refused too.
                if ((name.getNamespaceURI()).equalsIgnoreCase(XMLConstants.XMLNS_ATTRIBUTE_NS_URI) ||
                    ((name.getNamespaceURI().equals("")) &&
                     (name.getLocalPart()).equalsIgnoreCase("xmlns")))
                    throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.INVALID_ATTRIBUTE_NAME);
                }
            else
                throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{temp.toString(),AtomicType.getInstance(XS_QName.class).toString()});
            }
        else
            name = op.getName();

        // Content with exactly one item uses that item's string value. Any other size joins the
        // string values with single spaces, so (1, 2, 3) gives "1 2 3" and empty content gives "".
        Sequence content = (op.getContent()).evaluate(this);
        String value = null;
        if (content.size() != 1)
            {
            // TODO atomize the sequence!
            StringBuffer buffer = new StringBuffer();
            Iterator<Item> it = content.iterator();
            while (it.hasNext())
                {
                Item item = it.next();
                buffer.append(item.stringValue().toString());
                if (it.hasNext())
                    buffer.append(" ");
                }
            value = buffer.toString();
            }
        else
            value = content.get(0).stringValue();
        result = manager.newAttributeNode(name,value,AtomicType.getInstance(XDT_UntypedAtomic.class).getName());
        op.setEvalResult(result);
        }



    @Override
    public void process(CoreComputedDocumentConstructor op)
        throws XQueryException
        {
        // The content expressions are concatenated in order and wrapped in a new document node
        // that carries the static base URI.
        Sequence seq = process(op.getContent() );
        op.setEvalResult( manager.newDocumentNode(statEnv.base_uri,seq) );
        }



    @Override
    public void process(CoreComputedTextConstructor op)
        throws XQueryException
        {
        TextNode result = null;
        // Content must be exactly one atomic value holding an XS_String; a number, a node or
        // several strings raise unexpected-type instead of being converted.
        Item content = makeItem(process(op.getContent()),op.getXQueryExpression());
        if ((content instanceof AtomicValue) && (((AtomicValue) content).value() instanceof XS_String))
            {
            result = manager.newTextNode(content.stringValue());
            op.setEvalResult(result);
            }
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{content.toString(),AtomicType.getInstance(XS_String.class).toString()});
        }



    @Override
    public void process(CoreCompXmlPi op)
        throws XQueryException
        {
        ProcessingInstructionNode result = null;
        // Processing instruction content follows the same single-string rule as text constructors.
        Item content = makeItem(process(op.getContent()),op.getXQueryExpression());
        if ((content instanceof AtomicValue) && (((AtomicValue) content).value() instanceof XS_String))
            {
            // Without a name expression, the static NCName is used as it stands. A computed name
            // must be one xs:QName atomic value; its string value becomes the target, and "xml" in
            // any letter case is refused with invalid-processing-instruction-name.
            if (!op.hasNameExpr())
                result = manager.newProcessingInstructionNode(op.getNCName(),content.stringValue());
            else
                {
                Item name = makeItem(process(op.getName()),op.getXQueryExpression());
                if ((name instanceof AtomicValue) && (((AtomicValue) name).value() instanceof XS_QName))
                    {
                    String ncname = name.stringValue();
                    if (ncname.toString().equalsIgnoreCase("xml"))
                        throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.INVALID_PROCESSING_INSTRUCTION_NAME);
                    result = manager.newProcessingInstructionNode(ncname,content.stringValue());
                    }
                else
                    throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{name.toString(),AtomicType.getInstance(XS_NCName.class).toString()});
                }
            op.setEvalResult(result);
            }
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{content.toString(),AtomicType.getInstance(XS_String.class).toString()});
        }



    @Override
    public void process(CoreComputedXmlComment op)
        throws XQueryException
        {
        CommentNode result = null;
        // Comment content follows the same single-string rule as text constructors.
        Item content = makeItem(process(op.getContent()),op.getXQueryExpression());
        if ((content instanceof AtomicValue) && (((AtomicValue) content).value() instanceof XS_String))
            {
            result = manager.newCommentNode(content.stringValue());
            op.setEvalResult(result);
            }
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{content.toString(),AtomicType.getInstance(XS_String.class).toString()});
        }



    @Override
    public void process(CoreCompNSConstructor op)
        throws XQueryException
        {
        // Namespace constructors are not supported; reaching one throws at run time.
        throw new RuntimeException("not implemented!");
        }




    @Override
    public void process(CoreForClause op)
        throws XQueryException
        {
        Sequence result = null;
        TimeStatistics time = null;
        // The binding sequence is evaluated once. An empty sequence is returned itself as the
        // result, so the return expression never runs.
        Sequence seq = op.getExpression().evaluate(this);
        if (!seq.isEmpty())
            {
            result = manager.newSequence();
            int i = 0;
            Iterator<Item> it = seq.iterator();
            // iterate over all
            while ((it.hasNext()) )
                {
                Item tempOp = it.next();
                // The declared type, when present, is checked separately for each item, so an
                // error can occur after earlier iterations have already run.
                if ((op.getType()!=null) && (!op.getType().matches(tempOp, statEnv)))
                    {
                    throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{tempOp.toString(), op.getType().toString()});
                    }
                else
                    {
                    // bind the variable
                    dynEnv.varValue.declare(op.getVariable().getName(),tempOp);
                    // bind the position
                    if (op.getPositionVar() != null)
                        {
                        // The position is stored as a boxed Integer i+1, and lookupVar converts it
                        // to xs:int on first use; for $x at $p in ("a", "b") therefore sees $p as
                        // 1 and then 2.
                        dynEnv.varValue.declare(op.getPositionVar().getName(), (i+1));
                        }
                    // Evaluation of return Expression: add the returned list to result
                    Sequence returnResult = op.getReturnExpression().evaluate(this);

                    // remove the binding of the variable
                    dynEnv.varValue.remove(op.getVariable().getName());
                    if (op.getPositionVar() != null)
                        dynEnv.varValue.remove(op.getPositionVar().getName());
                    // add to result list
                    result.addAll(returnResult);
                    i++;
                    }
                }
            }
        else
            result = seq;
        op.setEvalResult(result);
        }



    @Override
    public void process(CoreLetClause op)
        throws XQueryException
        {
        // Binding the clause object instead of a value defers the bound expression until the
        // return expression first looks the variable up (see lookupVar). If the variable is never
        // used, its expression is never evaluated and its type never checked.
        Sequence result = null;
        // lazy evaluation -> variable bound to the LetClause Object
        dynEnv.varValue.declare(op.getVariable().getName(),op);
        // evaluate the return expression
        result = op.getReturnExpression().evaluate(this);
        // remove the binding of the variable
        dynEnv.varValue.remove(op.getVariable().getName());
        op.setEvalResult(result);
        }



    @Override
    public void process(CoreConditionalExpr op)
        throws XQueryException
        {
        // The condition must be one atomic XS_Boolean value; only the chosen branch is evaluated.
        Item temp = makeItem(process(op.getEvalExpression()),op.getXQueryExpression());
        XS_Boolean condition = (XS_Boolean) ((AtomicValue)temp).value();
        Sequence result = null;
        if (condition.booleanValue())
            result = op.getIfExpression().evaluate(this);
        else
            result = op.getElseExpression().evaluate(this);
        op.setEvalResult(result);
        }



    @Override
    public void process(CoreQuantifiedExpr op)
        throws XQueryException
        {
        // The starting value is also the answer for an empty sequence: false for some, true for
        // every.
        AtomicValue result = null;
        if (op.getKind() == QuantifierEnum.some)
            result = manager.newAtomicValue(XS_Boolean.get(false));
        else
            result = manager.newAtomicValue(XS_Boolean.get(true));
        Sequence seq = op.getInExpr().evaluate(this);
        int i = 0;
        Iterator<Item> it = seq.iterator();
        // Iteration über alle
        while ((it.hasNext()) )
            {
            Item tempOp = it.next();
            if ((op.getType()!=null) && (!op.getType().matches(tempOp, statEnv)))
                {
                throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{tempOp.toString(),op.getType().toString()});
                }
            else
                {
                // bind Variable
                dynEnv.varValue.declare(op.getVar().getName(),tempOp);
                // evaluate the satisfies part
                Item returnResult = makeItem(op.getSatisfiesExpr().evaluate(this),op.getXQueryExpression());
                // remove the binding of the variable
                dynEnv.varValue.remove(op.getVar().getName());
                // Each satisfies result must be exactly one XS_Boolean atomic value. The loop
                // stops at the first true for some or the first false for every: every $x in (1,
                // 2, 3) satisfies $x < 2 stops at 2 with false and never tests 3. The binding is
                // removed before this decision, so breaking out leaves no binding behind.
                if ((returnResult instanceof AtomicValue) && (((AtomicValue) returnResult).value() instanceof XS_Boolean))
                    {
                    XS_Boolean bool = (XS_Boolean) ((AtomicValue )returnResult).value();
                    if ((bool.booleanValue() == true) && (op.getKind() == QuantifierEnum.some))
                        {
                        result = manager.newAtomicValue(XS_Boolean.get(true));
                        break;
                        }
                    if ((bool.booleanValue() == false) && (op.getKind() == QuantifierEnum.every))
                        {
                        result = manager.newAtomicValue(XS_Boolean.get(false));
                        break;
                        }
                    i++;
                    }
                else
                    throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{returnResult.toString(), AtomicType.getInstance(XS_Boolean.class).getName().toString()});
                }
            }
        op.setEvalResult(result);
        }


    @Override
    public void process(CoreTypeSwitch op)
        throws XQueryException
        {
        // The switch expression is evaluated once, and the whole sequence is matched and bound,
        // not its single items.
        Sequence result = null;
        // Evaluate the switch expression
        Sequence switchExpr = process(op.getSwitchExpression());

        for (int i = 0; i < op.getCaseClauses().size(); i++)
            {
            // is the category of the evaluateExpression matching one caseClause ?
            CoreCaseClause caseClause = op.getCaseClauses().get(i);
            // Case clauses are tried in order, and the first whose type matches the whole switch
            // sequence wins; its variable is bound to that sequence only while its expression
            // runs. When none matches, the default expression runs with the typeswitch's own
            // variable bound.
            if ((caseClause.getCaseType().matches(switchExpr, statEnv)))
                {
                // bind the variable
                dynEnv.varValue.declare(caseClause.getVariable().getName(),switchExpr);
                // Expression in caseClause is evaluated
                result = caseClause.getExpression().evaluate(this);
                // remove the binding of the variable
                dynEnv.varValue.remove(caseClause.getVariable().getName());
                break;
                }
            else  continue;
            }
        //default case
        if (result == null)
            {
            // bind the variable
            dynEnv.varValue.declare(op.getVariable().getName(),switchExpr);
            // Expression in default caseClause is evaluated
            result = op.getDefaultExpression().evaluate(this);
            // remove the binding of the variable
            dynEnv.varValue.remove(op.getVariable().getName());
            }
        op.setEvalResult(result);
        }



    @Override
    public void process(CoreCastExpr op)
        throws XQueryException
        {
        // The operand must be exactly one item, and it is then treated as an atomic value.
        Item result = makeItem(op.getExpression().evaluate(this),op.getXQueryExpression());

        // castAllowed on the source type decides the path. N raises cast-not-allowed, naming both
        // types; any other answer attempts castas, where a ClassCastException or XPathDTException
        // becomes cast-failed, naming the original value.
        if (op.getCastType().castAllowed(AtomicType.getInstance(( (AtomicValue)result).typeName())) !=
            AtomicType.CastAllowedEnum.N)
            {
            try{
                result = ((AtomicValue)result).castas(op.getCastType().getName());
                }
            catch (ClassCastException e)
                {
                e.printStackTrace();
                throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.CAST_FAILED, new String[]{ result.toString(),op.getCastType().toString()});
                }
            catch (XPathDTException e)
                {
                e.printStackTrace();
                throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.CAST_FAILED, new String[]{ result.toString(),op.getCastType().toString()});
                }
            op.setEvalResult(result);
            }
        else
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.CAST_NOT_ALLOWED,new String[]{ ((AtomicValue)result).typeName().toString(), op.getCastType().toString()});
        }




    @Override
    public void process(CoreCastableExpr op)
        throws XQueryException
        {
        // process childs
        op.getExpression().acceptVisitor(this);
        Item result = makeItem(op.getExpression().evaluate(this),op.getXQueryExpression());
        // The same castAllowed check as for cast is applied, but a refusal or failed conversion
        // yields false instead of an error. The converted value is discarded and only success is
        // reported. makeItem still requires exactly one item here.
        if (op.getCastType().castAllowed(AtomicType.getInstance(( (AtomicValue)result).typeName())) !=
            AtomicType.CastAllowedEnum.N)
            {
            // try the cast, the result is false if the cast fails
            try{
                ((AtomicValue)result).castas(op.getCastType().getName());
                result = manager.newAtomicValue(XS_Boolean.get(true));
                }
            catch (ClassCastException e)
                {
                result = manager.newAtomicValue(XS_Boolean.get(false));
                }
            catch (XPathDTException e)
                {
                // same as above
                result = manager.newAtomicValue(XS_Boolean.get(false));
                }
            }
        else
            result = manager.newAtomicValue(XS_Boolean.get(false));
        op.setEvalResult(result);
        }


    @Override
    public void process(CoreValidateExpr op)
       throws XQueryException
        {
        Sequence evalResult = process(op.getExpression());
        Node node = null;
        // Only a single element or document node can be validated; anything else raises
        // unexpected-type-for-validate.
        if ((evalResult.size() != 1) || !((evalResult.get(0) instanceof ElementNode) || (evalResult.get(0) instanceof DocumentNode)))
            throw new XQueryException(op.getXQueryExpression().getPosition(),TypeError.UNEXPECTED_TYPE_FOR_VALIDATE);
        else
            {
            node = (Node) evalResult.get(0);
            try {
                 //validate use validating parser from xercesPSVI
                 String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
                 String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

               // use validating parser from xercesPSVI
                 XMLGrammarPool pool=SchemaManager.getInstance().getGrammarPool();


                // The Xerces configuration turns on both the validation feature and the XML Schema
                // validation feature, draws compiled schemas from SchemaManager's grammar pool,
                // and takes the node as its validation root.
                SymbolTable symbolTable = new SymbolTable();
                DMtoInfosetConfiguration configuration=new DMtoInfosetConfiguration(symbolTable,pool);
                configuration.setFeature(VALIDATION_FEATURE_ID, true);
                configuration.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
                configuration.setValidationRoot(node);
			configuration.setSymbolTable(symbolTable);
			//to use PSVIDocumentImpl
                DOMParser parser=new org.apache.xerces.parsers.DOMParser(configuration);
                // Any exception raised while this block runs, including those from the error
                // handler, is mapped to validation-failed with the exception's message.
                parser.setProperty("http://apache.org/xml/properties/internal/error-handler", new ExceptionThrowingXMLErrorHandler());

                // The PSVIDocumentImpl document class keeps post-schema-validation information on
                // the resulting DOM.
                parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
										"org.apache.xerces.dom.PSVIDocumentImpl");
                // The input source names no document; the only document-specific input the parser
                // is given is the validation root set on the configuration.
                XMLInputSource inputSource = new XMLInputSource(null,null,null);
                parser.parse(inputSource);

                Document document=parser.getDocument();
                // The result is wrapped as a data model document node. For an element input, its
                // first child stands for the validated element; for a document input, the new
                // document itself is the result.
                DocumentNode documentNode = new DM_DocumentNodeDom(null, document, null);
                if (node instanceof ElementNode)
                    evalResult = documentNode.children().get(0);
                else
                    evalResult = documentNode;
                }
            catch (Exception e)
                {
                throw new XQueryException(op.getXQueryExpression().getPosition(),DynamicError.VALIDATION_FAILED, new String[]{e.getMessage()});
                }
            op.setEvalResult(evalResult);
            }
        }



    public void process(CoreExtensionExpr op)
        throws XQueryException
        {
        // Only the enclosed expressions are evaluated, and their concatenation is the result.
        Sequence evalResult = null;
        evalResult = process(op.getExpression());
        op.setEvalResult(evalResult);
        }




    /**
     * Evaluates the expressions in list order and concatenates their sequences; an empty list
     * yields an empty sequence. Parenthesized expressions, document, text, processing instruction
     * and comment constructors, typeswitch and validate all evaluate their operands through this
     * method.
     */
    public Sequence process(List<CoreExpression> list)
        throws XQueryException
        {
        Sequence result = manager.newSequence();
        Iterator<CoreExpression> it = list.iterator();
        while (it.hasNext())
            {
            // evaluate the next expression
            CoreExpression expr = it.next();
            Sequence type = expr.evaluate(this);
            result.addAll( type );
            }
        return result;
        }


    /**
     * Appends, in child order, each child of currentNode that passes the node test.
     */
    private void child(Node currentNode, Sequence result,
                       CoreNodeTest nodeTest) throws XQueryException{
        Sequence axis = currentNode.children();
        Iterator<Item> it = axis.iterator();
        Node node;
        while (it.hasNext())
            {
            node = (Node) it.next();
            if (this.nodeTestMatches(node, nodeTest))
                result.add(node);
            } // while
        }



    /**
     * Pre-order walk: each child is tested first and then, if it is an element, its own children,
     * so matches come out in document order. Only element children are descended into.
     */
    private void descendant(Node node, Sequence list,
                            CoreNodeTest nodeTest) throws XQueryException{

        for (Item item : node.children() ) {
            Node nextNode = (Node) item;
            if (this.nodeTestMatches(nextNode,nodeTest)) {
                list.add(nextNode);
            }
            if (nextNode instanceof ElementNode)
                descendant(nextNode,list,nodeTest);
        }
    }





    /**
     * Walks upward from the parent, adding each matching ancestor nearest first. The walk
     * continues only through element parents, so it ends after the first parent that is not an
     * element, such as a document node.
     */
    private void ancestor(Node currentNode, Sequence result,
                          CoreNodeTest nodeTest) throws XQueryException{
        if (currentNode.parent() != null)
            {
            Node parentNode = currentNode.parent();
            if (this.nodeTestMatches(parentNode, nodeTest))
                result.add(parentNode);
            if (parentNode instanceof ElementNode)
                ancestor(parentNode, result, nodeTest);
            } // if	
        }



    private void followingSibling(Node currentNode,
                                  Sequence result, CoreNodeTest nodeTest) throws XQueryException{
        if (currentNode.parent() != null)
            {
            Node parentNode = currentNode.parent();
            child(parentNode, result, nodeTest);
            } // if
        }



    /**
     * Returns the argument ready for a parameter of expectedType, or null when it cannot be used.
     * The value is accepted unchanged if its static type is a subtype of the expected type, or if
     * the value itself matches. Otherwise a single atomic value whose type canBePromotedTo the
     * expected type is cast to that atomic type, or to the content of a RepeatType. Sequences of
     * any other length, and casts that throw, give null.
     */
    private Sequence againstPromotesTo(Sequence value, Type inferredType,
                                        Type expectedType) throws XQueryException{
        Sequence result = null;
        // The static subtype check comes first, so a value whose inferred type already fits skips
        // the dynamic match.
        if ((inferredType != null) && (inferredType.isSubTypeOf(expectedType, statEnv)))
            {
            result = value;
            }
        else if (expectedType.matches(value, statEnv))
            {
            result = value;
            }
        else if (value.size() == 1)
            {
            Item item = value.get(0);
            if (item instanceof AtomicValue)
                {
                AtomicValue atomic = (AtomicValue) item;
                Type atomicType = AtomicType.getInstance(atomic.typeName());
                if (atomicType.canBePromotedTo(expectedType, statEnv))
                    {
                    try
                        {
                        AtomicType at = null;
                        if (expectedType instanceof AtomicType)
                            {
                            at = (AtomicType) expectedType;
                            }
                        else if (expectedType instanceof RepeatType)
                            {
                            at = (AtomicType) ((RepeatType) expectedType).getContent();
                            }
                        result = atomic.castas(at.getName());
                        }
                    catch (ClassCastException e)
                        {
                        }
                    catch (XPathDTException e)
                        {
                        }
                    }
                }
            }
        return result;
        }



    /**
     * Create an item from result sequence only cardinality 1 is allowed else a XQueryException is thrown
     */
    private Item makeItem(Sequence seq,XQueryNode node) throws XQueryException
        {
        // Accepts exactly one item. An empty sequence, or one with two or more items, is printed
        // and then raises unexpected-type, naming the sequence and the expected any-item type.
        Item result = null;
        if (seq.size() == 1)
            return seq.get(0);

        System.out.println("Unexpected size: " + seq.size() + " for sequence: " + seq);
        throw new XQueryException(node.getPosition(),TypeError.UNEXPECTED_TYPE,new String[]{seq.toString(), CombineType.XS_ANYITEM.toString()});
        }



    }
