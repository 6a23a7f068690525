/*
 * Tests path resolution with namespaces, positional predicates and the fn: set functions,
 * comparing each result set as text. Nodes are written with DOMWriter and every item ends in '|',
 * so an empty result is "" and a count shows as "4|".
 */
package org.ralsatia.laxquery;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ralsatia.simpledom.DOMWriter;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XPathTest {

    static Document parse(String xml) throws Exception {
        // Namespace awareness is needed, otherwise the p: prefix in the documents would not
        // resolve against urn:p.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String text(Collection results) {
        StringBuilder text = new StringBuilder();
        for (Object result : results) {
            text.append(result instanceof Node ? DOMWriter.writeToString((Node) result) : result).append('|');
        }
        return text.toString();
    }

    /**
     * The prefix map is shared by every path here; fn is bound to the namespace that the set
     * functions are looked up in.
     */
    private static final Map NAMESPACES = new HashMap();
    static {
        NAMESPACES.put("p", "urn:p");
        NAMESPACES.put("fn", Context.fnNamespace);
    }

    private static String resolve(Node node, String path) {
        return text(XPathUtilities.resolveNodeSet(node, path, NAMESPACES));
    }

    @Test
    public void pathsAndPredicates() throws Exception {
        Document doc = parse("<o><i n='2'>b</i><i n='1'>a</i><i n='3'>c</i><p:j xmlns:p='urn:p'>x</p:j></o>");
        assertEquals("b|a|c|", resolve(doc, "o/i/text()"));
        assertEquals("2|1|3|", resolve(doc, "o/i/@n"));
        assertEquals("x|", resolve(doc, "//p:j/text()"));
        // o has three i children and the p:j element, so the count is 4.
        assertEquals("4|", resolve(doc, "fn:count(o/*)"));
        assertEquals("b|", resolve(doc, "o/i[1]/text()"));
        assertEquals("b|", resolve(doc, "o/i[first()]/text()"));
        assertEquals("c|", resolve(doc, "o/i[last()]/text()"));
        assertEquals("a|", resolve(doc, "o/i[@n='1']/text()"));
        // Only the i with n='1' matches, its parent is o, and o has exactly three i children, so
        // one node is counted.
        assertEquals("1|", resolve(doc, "fn:count(o/i[@n='1']/..[fn:count(i)=\"3\"])"));
        assertEquals("0|", resolve(doc, "fn:count(o[fn:count(i)=\"4\"])"));
        // Whitespace text and the comment are not elements, so * matches only i and j.
        assertEquals("2|", resolve(parse("<o>\n <i/>\n <!-- c -->\n <j/>\n</o>"), "fn:count(o/*)"));
    }

    @Test
    public void setFunctions() throws Exception {
        Document doc = parse("<o><i>a</i><i>b</i><i>a</i></o>");
        assertEquals("a|b|", resolve(doc, "fn:distinct-values(o/i)"));
        // o has no k child, so fn:empty holds, o is kept and counted once.
        assertEquals("1|", resolve(doc, "fn:count(o[fn:empty(k)])"));
        assertEquals("0|", resolve(doc, "fn:count(o[fn:empty(i)])"));
        // o has three i children, so fn:not(i) is false and nothing is counted.
        assertEquals("0|", resolve(doc, "fn:count(o[fn:not(i)])"));
        assertEquals("1|", resolve(doc, "fn:count(o[fn:not(fn:empty(i))])"));
    }

    /** Postponed [last()] decisions belong to one resolution only. */
    @Test
    public void lastPerParentAndReuse() throws Exception {
        Document doc = parse("<r><o><i>1</i><i>2</i><i>3</i></o><o><i>4</i><i>5</i></o></r>");
        XPath path = new XPath("r/o/i[last()]/text()", NAMESPACES);
        // last() is decided per parent o, giving 3 for the first o and 5 for the second; resolving
        // the same XPath object again must give the same result.
        assertEquals("3|5|", text(path.resolveRelative(doc)));
        assertEquals("3|5|", text(path.resolveRelative(doc)));
    }

    /** A [last()] after another predicate settles, and a postponed match stays out of later results. */
    @Test
    public void lastAfterAnotherPredicate() throws Exception {
        Document doc = parse("<o><i n='2'>b</i><i>a</i><i n='3'>c</i><i>d</i></o>");
        // [@n] leaves b and c, and last() picks c from those.
        assertEquals("c|", resolve(doc, "o/i[@n][last()]/text()"));
        // The first i's parent is the single o, which is also last among its siblings, so one node
        // is counted.
        assertEquals("1|", resolve(doc, "fn:count(o/i[1]/..[last()])"));
        assertEquals("", resolve(doc, "o/i[@n='9']"));
    }
}
