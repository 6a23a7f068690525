/*
 * Runs each query in two ways: once collecting the results, rendered as in XPathTest, and once
 * streaming them as text to a writer. Every run gets a new context with $doc bound to a fresh
 * parse of the same document, so the runs share no nodes.
 */
package org.ralsatia.laxquery;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.w3c.dom.Document;

public class XQueryTest {

    private static final String DOC = "<o><i n='2'>b</i><i n='1'>a</i><i n='3'>c</i><p:j xmlns:p='urn:p'>x</p:j></o>";

    private static Context context() throws Exception {
        Document doc = XPathTest.parse(DOC);
        Context context = new Context();
        context.bindVariable(new QName("doc"), doc);
        return context;
    }

    /**
     * The expected streamed text differs from the collected one: streamed elements carry xmlns=""
     * and empty elements are written with a start and an end tag.
     */
    private static void check(String query, String collected, String streamed) throws Exception {
        assertEquals(collected, XPathTest.text(new XQuery(query, null).resolve(context())));
        StringWriter output = new StringWriter();
        new XQuery(query, output).resolve(context(), true);
        assertEquals(streamed, output.toString());
    }

    @Test
    public void pathsAndFunctions() throws Exception {
        check("$doc/o/i/text()", "b|a|c|", "bac");
        check("let $c := fn:count($doc/o/i) return <n>{$c}</n>", "<n>3</n>|", "<n xmlns=\"\">3</n>");
        check("declare namespace p = \"urn:p\"; <x>{$doc/o/p:j/text()}</x>", "<x>x</x>|", "<x xmlns=\"\">x</x>");
    }

    @Test
    public void forAndOrderBy() throws Exception {
        // Without order by, both forms keep document order b, a, c.
        check("for $x in $doc/o/i return <r>{$x/text()}</r>", "<r>b</r>|<r>a</r>|<r>c</r>|",
                "<r xmlns=\"\">b</r><r xmlns=\"\">a</r><r xmlns=\"\">c</r>");
        // Streaming writes results as they are found, so it cannot reorder them.
        check("for $x in $doc/o/i order by $x/@n return <r>{$x/text()}</r>", "<r>a</r>|<r>b</r>|<r>c</r>|",
                "<r xmlns=\"\">b</r><r xmlns=\"\">a</r><r xmlns=\"\">c</r>");
        // p:j has no @n: an empty key sorts first.
        check("for $x in $doc/o/* order by $x/@n return <r>{$x/text()}</r>", "<r>x</r>|<r>a</r>|<r>b</r>|<r>c</r>|",
                "<r xmlns=\"\">b</r><r xmlns=\"\">a</r><r xmlns=\"\">c</r><r xmlns=\"\">x</r>");
    }

    @Test
    public void nestedConstructorsAndLiteralText() throws Exception {
        // The escaped &amp; in literal text stays escaped in both outputs, the comma joins the
        // loop results with the empty c element, and e's whitespace-only content is dropped.
        check("<l t='1'><a>x &amp; y</a>{for $x in $doc/o/i[fn:not(@n='1')] return <b>#{$x/text()}</b>, <c/>}<e> </e></l>",
                "<l t=\"1\"><a>x &amp; y</a><b>#b</b><b>#c</b><c/><e/></l>|",
                "<l xmlns=\"\"><a xmlns=\"\">x &amp; y</a><b xmlns=\"\">#b</b><b xmlns=\"\">#c</b><c xmlns=\"\"></c><e xmlns=\"\"></e></l>");
    }
}
