package org.ralsatia.laxquery;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ralsatia.simpledom.DOMWriter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Turns the DOM of a query into a chain of XPath steps. Element content is a
 * sequence of elements, literal text and enclosed expressions ({...}); each
 * becomes a part followed by the parts after it. An enclosed expression holds
 * for, let and return clauses and paths; a comma starts a new expression.
 */
class XQueryParser {
    /** Where the query is written to, or null when results are collected. */
    private Writer _output;

    /** Where parsing goes on after an enclosed expression ends. */
    private Node _node;
    private int _from;

    /** Whether the last enclosed expression ended with a comma. */
    private boolean _comma;

    /**
     * Creates a new parser.
     * @param output Where the query is written to, or null.
     */
    XQueryParser(final Writer output) {
	_output = output;
    }

    /**
     * Parses a node and its following siblings as element content.
     * @param first The first node.
     * @param namespaces The namespaces in use.
     * @return The chain, never null.
     * @exception XQueryException if the query is malformed.
     */
    XPath parse(final Node first, final Map namespaces) throws XQueryException {
	XPath path;
	try {
	    path = content(first, 0, namespaces);
	} catch (XPathException ex) {
	    throw new XQueryException("Cannot parse XQuery", ex);
	} catch (InternalMismatchException ex) {
	    throw new XQueryException("Malformed XQuery at: "
				      + first.getTextContent(), ex);
	}
	// Blank content gives a part that adds nothing.
	if (path == null) {
	    path = new XPath(new ContentPart(null, null, _output));
	}
	return path;
    }

    /**
     * Parses element content from a position in a node to the end of its
     * siblings.
     * @return The chain, or null if there is nothing left.
     */
    private XPath content(final Node node, final int from, final Map namespaces)
	    throws XQueryException, XPathException, InternalMismatchException {
	if (node == null) {
	    return null;
	}
	if (node instanceof Element) {
	    return join(new XPath(new ElementXQueryPart((Element) node, namespaces, _output)),
			content(node.getNextSibling(), 0, namespaces));
	}
	if (!(node instanceof Text)) {
	    return content(node.getNextSibling(), 0, namespaces);
	}
	String text = ((Text) node).getData();
	int brace = text.indexOf('{', from);
	String literal = text.substring(from, brace < 0 ? text.length() : brace);
	XPath rest;
	if (brace < 0) {
	    rest = content(node.getNextSibling(), 0, namespaces);
	} else {
	    rest = enclosed(node, brace + 1, namespaces);
	}
	// Blank text between parts is not content.
	if (literal.trim().length() == 0) {
	    return rest;
	}
	return join(new XPath(new ContentPart(node.getOwnerDocument().createTextNode(literal),
					      null, _output)), rest);
    }

    /**
     * Parses an enclosed expression, then what follows it: another expression
     * after a comma, else element content after the closing brace.
     */
    private XPath enclosed(final Node node, final int from, final Map namespaces)
	    throws XQueryException, XPathException, InternalMismatchException {
	XPath expression = expression(node, from, namespaces);
	if (expression != null && _output != null) {
	    expression.addStep(new OutputStep(_output));
	}
	XPath path = new XPath(new ContentPart(null, expression, _output));
	if (_comma) {
	    return join(path, enclosed(_node, _from, namespaces));
	}
	return join(path, content(_node, _from, namespaces));
    }

    /**
     * Parses an expression up to its closing brace or comma, and notes where
     * parsing goes on.
     * @return The chain, or null if the expression is empty.
     */
    private XPath expression(final Node node, final int from, final Map namespaces)
	    throws XQueryException, XPathException, InternalMismatchException {
	if (node == null) {
	    _node = null;
	    _comma = false;
	    return null;
	}
	if (node instanceof Element) {
	    return join(new XPath(new ElementXQueryPart((Element) node, namespaces, _output)),
			expression(node.getNextSibling(), 0, namespaces));
	}
	if (!(node instanceof Text)) {
	    return expression(node.getNextSibling(), 0, namespaces);
	}
	String text = ((Text) node).getData();
	int index = from;
	while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
	    index++;
	}
	if (index == text.length()) {
	    return expression(node.getNextSibling(), 0, namespaces);
	}
	if (text.charAt(index) == '}' || text.charAt(index) == ',') {
	    _node = node;
	    _from = index + 1;
	    _comma = (text.charAt(index) == ',');
	    return null;
	}

	String rest = text.substring(index);
	XPath path;
	int length;
	if (startsWith(rest, "for")) {
	    // One list per FLWOR: the bind step fills it, the order-by step sorts
	    // and returns it. The chain is order by, in-path, bind, then the rest.
	    List resultMap = new LinkedList();
	    BindVariableStep bind = new BindVariableStep(rest, namespaces, resultMap);
	    XPath in = new XPath(rest.substring(bind.getLength()), namespaces, false);
	    length = bind.getLength() + in.getLength();
	    OrderByStep orderBy = new OrderByStep(rest.substring(length), namespaces, resultMap);
	    length += orderBy.getLength();
	    path = new XPath(orderBy);
	    path.append(in);
	    path.addStep(bind);
	} else if (startsWith(rest, "let")) {
	    LetStep let = new LetStep(rest, namespaces);
	    length = let.getLength();
	    path = new XPath(let);
	} else if (startsWith(rest, "return")) {
	    ReturnStep returnStep = new ReturnStep(rest, namespaces);
	    length = returnStep.getLength();
	    path = new XPath(returnStep);
	} else {
	    path = new XPath(rest, namespaces, false);
	    length = path.getLength();
	}
	return join(path, expression(node, index + length, namespaces));
    }

    /**
     * @return Whether the text starts with the keyword, followed by a blank
     * or nothing.
     */
    private static boolean startsWith(final String text, final String keyword) {
	return text.startsWith(keyword) && (text.length() == keyword.length()
		|| Character.isWhitespace(text.charAt(keyword.length())));
    }

    /**
     * @return The path with the rest appended, if there is a rest.
     */
    private static XPath join(final XPath path, final XPath rest) {
	if (rest != null) {
	    path.append(rest);
	}
	return path;
    }

    /**
     * Literal text or an enclosed expression of element content. Like an
     * element part, it is followed by the results of the following steps.
     */
    private static class ContentPart extends XPathStep {
	/** The literal text, or null. */
	private Text _text;

	/** The enclosed expression, or null. */
	private XPath _expression;

	/** Where to write the content, or null to return it. */
	private Writer _output;

	ContentPart(final Text text, final XPath expression, final Writer output) {
	    _text = text;
	    _expression = expression;
	    _output = output;
	}

	protected List resolve(final NodeHolder previous, final XPath nextTest,
			       final Context context) throws XPathException {
	    List results = new LinkedList();
	    if (_text != null && _output == null) {
		results.add(_text);
	    } else if (_text != null) {
		try {
		    _output.write(DOMWriter.writeToString(_text));
		} catch (IOException ex) {
		    throw new XPathException("Error in outputting", ex);
		}
	    }
	    // When streaming, the expression ends in an OutputStep.
	    if (_expression != null) {
		results.addAll(_expression.resolveAbsolute(context));
	    }
	    results.addAll(apply(previous.getNode(), 0, nextTest, context));
	    return results;
	}
    }
}
