/*
 * Exercises the query engine end to end against books.xml and other resources, both through
 * XQIDriver, whose raw report also holds the core pretty print and the inferred type, and through
 * the query handler API via eval. Cases cover results, static error messages, base URI handling,
 * item-by-item delivery, module and schema import with validation, and external functions.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.functions.ExternalFunctions;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;

import java.io.File;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * Queries over a test document through the driver API and the query handler API.
 */
public class XQIConnectionTest {

    private static final File DIR = new File("src/test/resources/de/fraunhofer/ipsi/ipsixq/api");
    /**
     * The folder's absolute file: URI serves as base URI, so doc('books.xml') resolves to the test
     * document.
     */
    private static final String BASE = DIR.getAbsoluteFile().toURI().toString();

    private static String eval(String query) throws XQueryException {
        // The result's toString joins items with single spaces, e.g. "2 4" for two integers.
        return XQIQueryHandlerFactory.getInstance().getQueryHandler(BASE, query).getQueryResult().toString();
    }

    @Test
    public void driverReportsCoreQueryInferredTypeAndResult() throws Exception {
        String xml = new XQIDriver().connect(BASE, new Properties()).executeQuery(
                "for $b in doc('books.xml')/library/book where $b/@year > 1995 "
                + "return <t y='{$b/@year}'>{$b/title/text()}</t>").getRawString();
        // The raw string is an XML report carrying the interpreter tag, the core pretty print and
        // inferred type in CDATA, and the serialized result.
        assertTrue(xml, xml.contains("<XQuery_1.3.3_Interpreter>"));
        assertTrue(xml, xml.contains("<CorePrettyPrint><![CDATA["));
        assertTrue(xml, xml.contains("<InferedType><![CDATA["));
        // Only books after 1995 remain; the attribute template turns $b/@year into y="2000" and
        // y="1999".
        assertTrue(xml, xml.contains("<t y=\"2000\">Data on the Web</t> <t y=\"1999\">Economics</t>"));
    }

    @Test
    public void evaluatesPathsPredicatesOperatorsAndConstructors() throws Exception {
        assertEquals("<title>Data on the Web</title>", eval("doc('books.xml')//book[2]/title"));
        assertEquals("2", eval("count(doc('books.xml')//book[price < 100])"));
        assertEquals("Economics", eval("string(doc('books.xml')/library/book[last()]/title)"));
        assertEquals("2 4", eval("(1 to 5)[. mod 2 = 0]"));
        // 1 + 2 * 3 gives 7 by precedence; the general comparison 'a' = ('b', 'c') is false
        // because no pair of values is equal.
        assertEquals("7 -1 true false", eval("(1 + 2 * 3, -(1), 2 eq 2, 'a' = ('b', 'c'))"));
        assertEquals("<r a=\"1 2\"><c n=\"x\"/>t</r>", eval("<r a='1 {1+1}'>{ element c { attribute n { 'x' } } }t</r>"));
        // Recursion gives 5 * 4 * 3 * 2 * 1 = 120, ending at the n le 1 branch.
        assertEquals("120", eval("declare function local:f($n) { if ($n le 1) then 1 else $n * local:f($n - 1) }; local:f(5)"));
        // The variable's initialiser calls a function declared after it and still yields 42.
        assertEquals("42", eval("declare variable $x := local:f(); declare function local:f() { 42 }; $x"));
        assertEquals("true 4 true", eval("(some $x in (1, 2) satisfies $x = 2, '3' cast as xs:integer + 1, 1 instance of xs:integer)"));
        assertEquals("true false", eval("('a b' cast as xs:token instance of xs:token, 'a  b' castable as xs:token)"));
        assertEquals("130.95", eval("doc('books.xml')//book[title = 'Economics']/price + 1"));
        // Doubles from 1e-6 up to 1e6 print without an exponent, so 15 and 30 show as integers
        // while 1.5E7 keeps its exponent.
        assertEquals("15 30 1.5E7", eval("(1.5e1, 2.0 * 1.5e1, 1.5e7)"));
        // Every comparison with NaN is false except ne, which is true even for NaN against itself.
        assertEquals("false false true", eval("(xs:double('NaN') ge 1.0e0, xs:float('NaN') le xs:float(1), xs:double('NaN') ne xs:double('NaN'))"));
        assertEquals("<a>1 2</a> <b>12</b>", eval("(<a>{1, 2}</a>, <b>{1}{2}</b>)"));
        assertEquals("<q/>", eval("declare default element namespace ''; <r><q/></r>/q"));
    }

    @Test
    public void reportsStaticErrors() throws Exception {
        try {
            eval("nosuch(1)");
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("err:XPST0017 Function not found."));
        }
        try {
            eval("for $x in (2, 1) order by $x return $x");
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("order by is not supported"));
        }
        try {
            // Value comparison on a two-item sequence is the type error XPTY0004.
            eval("(1, 2) eq 1");
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("err:XPTY0004"));
        }
    }

    @Test
    public void declaredBaseUriWinsOverTheHandlersOne() throws Exception {
        // The prolog's base-uri declaration overrides the handler's unusable base, so all three
        // books are still found.
        XQIQueryHandler handler = XQIQueryHandlerFactory.getInstance().getQueryHandler("file:/nowhere/",
                "declare base-uri '" + BASE + "'; count(doc('books.xml')//book)");
        assertEquals("3", handler.getQueryResult().toString());
    }

    @Test
    public void deliversTheResultItemByItem() throws Exception {
        final StringBuilder events = new StringBuilder();
        // The handler receives each item through datamodelObject in result order: the integer
        // first, then the element.
        XQIQueryHandlerFactory.getInstance().getQueryHandler(BASE, "(1, <a/>)").getQueryResult(new AbstractResultHandler() {
            public void datamodelObject(Item item) { events.append(item).append(' '); }
        });
        assertEquals("1 <a/> ", events.toString());
    }

    @Test
    public void importsLibraryModulesAndSchemasAndValidates() throws Exception {
        // The module is loaded from the file path given after at, and its function is called
        // through the bound prefix m.
        assertEquals("15", eval("import module namespace m = 'urn:m' at '" + new File(DIR, "lib.xq").getPath() + "'; m:add(5)"));
        Properties props = new Properties();
        props.setProperty("importedTypes", "true");
        props.setProperty("CorePrettyPrint", "false");
        props.setProperty("infer", "false");
        String xml = new XQIDriver().connect(BASE, props).executeQuery(
                "import schema namespace s = 'urn:s' at '" + new File(DIR, "s.xsd").getPath() + "'; 1").getRawString();
        // With importedTypes set, the report is expected to list the imported schema's types such
        // as {urn:s}item.
        assertTrue(xml, xml.contains("{urn:s}item"));
        String schema = "import schema namespace s = 'urn:s' at '" + new File(DIR, "s.xsd").getPath() + "'; ";
        assertEquals("true", eval(schema + "validate { <s:item><s:n>1</s:n></s:item> } instance of schema-element(s:item)"));
        try {
            // With x as the content of n, validation fails with the dynamic error XQDY0027 instead
            // of returning a result.
            eval(schema + "validate { <s:item><s:n>x</s:n></s:item> }");
            fail();
        } catch (XQueryException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("err:XQDY0027"));
        }
    }

    @Test
    public void callsExternalFunctions() throws Exception {
        // Registers the function under the expanded name {urn:ext}twice before the query runs.
        ExternalFunctions.getInstance().registerExternalFunction(new QName("urn:ext", "twice"), new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext sEnv, EvaluationContext dEnv) {
                // Reads the first parameter's first item as a long, doubles it and returns the
                // result as a new xs:integer atomic value.
                long n = Long.parseLong(params[0].get(0).stringValue());
                return XQIQueryHandlerFactory.getInstance().getDatamodelManager().newAtomicValue(new XS_Integer(String.valueOf(2 * n)));
            }
        });
        // The external declaration binds to the registered definition by expanded name, so
        // e:twice(21) returns 42.
        assertEquals("42", eval("declare namespace e = 'urn:ext'; declare function e:twice($x) external; e:twice(21)"));
    }
}
