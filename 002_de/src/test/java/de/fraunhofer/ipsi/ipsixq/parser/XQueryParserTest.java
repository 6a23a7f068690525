/*
 * Parses queries with XQueryParser and compares the pretty-printed module tree, reduced to single
 * spaces, with expected text. The prolog checks show which declarations are kept, reordered or
 * rewritten. Syntax errors reach syntaxCheck through the factory's handler and must carry the
 * error code and line and column. A library module is parsed for its target namespace.
 */
package de.fraunhofer.ipsi.ipsixq.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.XQueryLibraryModule;

import java.io.StringReader;

import org.junit.Test;

/**
 * Parses queries and prints them back through the XQuery pretty printer.
 */
public class XQueryParserTest {

    /**
     * Tracing is switched off before parsing. Newlines become spaces, carriage returns are
     * dropped, runs of spaces shrink to one, and the ends are trimmed, so expected strings do not
     * depend on the printer's layout.
     */
    private static String print(String query) throws ParseException {
        XQueryParser parser = new XQueryParser(new StringReader(query));
        parser.disable_tracing();
        return parser.Module().toString().replace("\n", " ").replace("\r", "").replaceAll(" +", " ").trim();
    }

    @Test
    public void parsesArithmeticWithPrecedence() throws Exception {
        assertEquals("1 + 2", print("1+2"));
        // The printed form keeps the input's order without adding parentheses, so precedence lives
        // in the tree and not in the text.
        assertEquals("-1 + 2 * 3 - 4 idiv 5", print("-1 + 2*3 - 4 idiv 5"));
    }

    @Test
    public void reportsLexicalAndSyntaxErrorsWithTheirPosition() throws Exception {
        try {
            XQIQueryHandlerFactory.getInstance().getQueryHandler("1 +\n 2 ^ 3").syntaxCheck();
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("err:XPST0003"));
            assertTrue(e.getMessage(), e.getMessage().endsWith("(line 2, column 4)"));
        }
        try {
            XQIQueryHandlerFactory.getInstance().getQueryHandler("(1,\n  2 3)").syntaxCheck();
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("(line 2, column 5)"));
        }
    }

    @Test
    public void parsesEveryPrologDeclaration() throws Exception {
        // In the printed prolog the boundary-space declaration is gone and the namespace
        // declaration moves after the other setters. void() is printed as empty-sequence().
        assertEquals("xquery version \"1.0\";"
                + " declare default element namespace \"urn:e\";"
                + " declare default function namespace \"urn:f\";"
                + " declare base-uri \"file:/b/\";"
                + " declare construction strip;"
                + " declare ordering unordered;"
                + " declare default order empty greatest;"
                + " declare copy-namespaces no-preserve, inherit;"
                + " declare namespace p = \"urn:p\";"
                + " import schema namespace s = \"urn:s\" at \"s.xsd\";"
                + " import module namespace m = \"urn:m\" at \"m.xq\", \"n.xq\";"
                + " declare variable $v as xs:integer* := 1;"
                + " declare variable $w external;"
                + " declare function p:f($a, $b as element(x, p:t)?) as item()+ { $a };"
                + " declare function p:g() as empty-sequence() external;"
                + " declare option p:o \"v\";"
                + " 1",
            print("xquery version \"1.0\"; declare namespace p = \"urn:p\"; declare boundary-space strip;"
                + " declare default element namespace \"urn:e\"; declare default function namespace \"urn:f\";"
                + " declare base-uri \"file:/b/\"; declare construction strip; declare ordering unordered;"
                + " declare default order empty greatest; declare copy-namespaces no-preserve, inherit;"
                + " import schema namespace s = \"urn:s\" at \"s.xsd\";"
                + " import module namespace m = \"urn:m\" at \"m.xq\", \"n.xq\";"
                + " declare variable $v as xs:integer* := 1; declare variable $w external;"
                + " declare function p:f($a, $b as element(x, p:t)?) as item()+ { $a };"
                + " declare function p:g() as void() external; declare option p:o \"v\"; 1"));
        // LibraryModule parses a module that starts with a module namespace declaration instead of
        // a query body.
        XQueryParser parser = new XQueryParser(new StringReader("module namespace m = \"urn:m\"; declare variable $m:x := 1;"));
        parser.disable_tracing();
        XQueryLibraryModule module = parser.LibraryModule();
        assertEquals("urn:m", module.getDeclaration().getTargetNamespace());
    }

    @Test
    public void parsesExpressions() throws Exception {
        // An order spec without an empty clause prints with "empty least" added.
        assertEquals("for $x at $i in (1, 2) let $y := $x where $x = 1 stable order by $y descending empty least return $i",
            print("for $x at $i in (1,2) let $y := $x where $x = 1 stable order by $y descending return $i"));
        // Printed just as written, parentheses included.
        assertEquals("some $x in 1 satisfies $x eq 1 and (every $y as xs:int in 2 satisfies $y is $y or 1 << 2)",
            print("some $x in 1 satisfies $x eq 1 and (every $y as xs:int in 2 satisfies $y is $y or 1 << 2)"));
        assertEquals("typeswitch ($a) case $e as element() return 1 case schema-attribute(p:a) return 2 default $d return $d",
            print("typeswitch ($a) case $e as element() return 1 case schema-attribute(p:a) return 2 default $d return $d"));
        // | prints as union, and a single-quoted string holding a double quote prints
        // double-quoted with that quote doubled.
        assertEquals("if (1 to 2 union 3) then \"a\"\"b\" else ()",
            print("if (1 to 2 | 3) then 'a\"b' else ()"));
        assertEquals("1 instance of xs:integer?, $x treat as document-node(element(a)), \"1\" castable as xs:int, 1 cast as xs:string?",
            print("1 instance of xs:integer?, $x treat as document-node(element(a)), '1' castable as xs:int, 1 cast as xs:string?"));
        // != gets spaces around it and the double 2E3 prints as 2000.
        assertEquals("/, /a//b[@c != 2][1]/.., child::*:d/@*, p:*/text(), .//processing-instruction(x), f(., 1.5, 2000)",
            print("/, /a//b[@c!=2][1]/.., child::*:d/@*, p:*/text(), .//processing-instruction(x), f(., 1.5, 2E3)"));
        assertEquals("validate strict { (# p:x y #) { ordered { $a intersect $b except $c } } }",
            print("validate strict { (# p:x y #) { ordered { $a intersect $b except $c } } }"));
    }

    @Test
    public void parsesConstructors() throws Exception {
        // Inside the attribute value, {{ and the entities stay as written and the enclosed
        // expression gains spaces. The whitespace-only text made of newline and indentation is
        // dropped, while "t &lt; " is kept.
        assertEquals("<a x=\"1{{ { $y } &amp;&quot;\" xmlns:p=\"urn:p\"><p:b/>t &lt; { 1 }<!-- c --><?pi d?><![CDATA[<x>]]></a>",
            print("<a x='1{{ {$y} &amp;\"' xmlns:p=\"urn:p\">\n  <p:b/>t &lt; {1}<!-- c --><?pi d?><![CDATA[<x>]]>\n</a>"));
        assertEquals("for $x in 1 return <li>{ $x }</li>",
            print("for $x in 1 return <li>{$x}</li>"));
        assertEquals("let $x := 1 instance of xs:int* return element div { <a/> }",
            print("let $x := 1 instance of xs:int* return element div {<a/>}"));
        // Each computed constructor prints with its keyword, and single-quoted strings print
        // double-quoted.
        assertEquals("element e { attribute { \"a\" } { 1 }, text { \"t\" }, comment { \"c\" }, "
                + "processing-instruction p { \"d\" }, document { <r/> } }",
            print("element e { attribute {'a'} {1}, text {'t'}, comment {'c'}, processing-instruction p {'d'}, document {<r/>} }"));
        try {
            XQIQueryHandlerFactory.getInstance().getQueryHandler("<a>\n</b>").syntaxCheck();
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("End tag </b>"));
            assertTrue(e.getMessage(), e.getMessage().endsWith("(line 2, column 3)"));
        }
    }
}
