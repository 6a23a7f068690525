/*
 * Calls built-in operators and functions directly, without parsing a query. A declaration is found
 * by name and arity in the StaticContext's funcType table, and its implementation in the
 * EvaluationContext's funcDefn table. The tests compare printed results of numeric, string, date
 * and duration operators, doc with the node set operators on a test resource, and library
 * functions. Failing calls are checked by their error codes.
 */
package de.fraunhofer.ipsi.ipsixq.functionsAndOperators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_DayTimeDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Date;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * Implementing the interface brings OP_NS and FN_NS into scope unqualified.
 */
public class BuiltinFunctionTest implements NamespaceConstants {

    private final DatamodelManager m = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
    /**
     * Fresh contexts per test instance; documentsAndSetOperators changes base_uri on statEnv,
     * which no other test sees.
     */
    private final StaticContext statEnv = new StaticContext();
    private final EvaluationContext dynEnv = new EvaluationContext();

    /**
     * Calls the function declared under the name with the given number of arguments, as a
     * function call of a query does.
     */
    private String call(String ns, String name, Object... args) throws FunctionException {
        Sequence[] params = new Sequence[args.length];
        for (int i = 0; i < args.length; i++) {
            // A Sequence argument is passed as it is; anything else is cast to an atomic type and
            // wrapped as a one-item sequence.
            params[i] = args[i] instanceof Sequence ? (Sequence) args[i] : m.newAtomicValue((XDT_AnyAtomicType) args[i]);
        }
        // A name may have several declarations. The first one with as many parameters as arguments
        // is used, without comparing parameter types, and the result is returned as its printed
        // text.
        for (FunctionDeclaration decl : statEnv.funcType.lookup(new QName(ns, name))) {
            if (decl.getParameterTypes().length == args.length) {
                return dynEnv.funcDefn.lookup(decl).evaluate(params, statEnv, dynEnv).toString();
            }
        }
        // No declaration with that name and arity.
        throw new AssertionError("not declared: " + name);
    }

    private static XS_Integer integer(int i) {
        return new XS_Integer(String.valueOf(i));
    }

    @Test
    public void operators() throws Exception {
        // Integer 2 plus double 0.5 gives 2.5.
        assertEquals("2.5", call(OP_NS, "numeric-add", integer(2), new XS_Double(0.5)));
        // 7 idiv 2 truncates to 3.
        assertEquals("3", call(OP_NS, "numeric-integer-divide", integer(7), integer(2)));
        // Dividing two integers gives a decimal, 0.1.
        assertEquals("0.1", call(OP_NS, "numeric-divide", integer(1), integer(10)));
        assertEquals("true", call(OP_NS, "numeric-less-than", integer(1), new XS_Double(1.5)));
        assertEquals("-1", call(FN_NS, "compare", new XS_String("a"), new XS_String("b")));
        // 2004 is a leap year, so February 2004 spans 29 days: P29D.
        assertEquals("P29D", call(OP_NS, "subtract-dates", new XS_Date("2004-03-01"), new XS_Date("2004-02-01")));
        assertEquals("2004-03-02", call(OP_NS, "add-dayTimeDuration-to-date", new XS_Date("2004-03-01"),
                new XDT_DayTimeDuration("P1D")));
        // The same addition for a date before 1970.
        assertEquals("1960-01-02", call(OP_NS, "add-dayTimeDuration-to-date", new XS_Date("1960-01-01"),
                new XDT_DayTimeDuration("P1D")));
        assertEquals("true", call(OP_NS, "dayTimeDuration-greater-than", new XDT_DayTimeDuration("P2D"),
                new XDT_DayTimeDuration("P1D")));
        try {
            // Division by zero raises err:FOAR0001.
            call(OP_NS, "numeric-divide", integer(1), integer(0));
            fail();
        } catch (FunctionException e) {
            assertEquals("err:FOAR0001", e.getError().getCode());
        }
    }

    @Test
    public void documentsAndSetOperators() throws Exception {
        // Relative document names now resolve against the folder of the u.xml test resource.
        statEnv.base_uri = getClass().getResource("/de/fraunhofer/ipsi/ipsixq/util/u.xml").toString();
        Sequence document = m.newSequence();
        // Calls doc through its declaration constant instead of call, collecting the returned
        // document node.
        document.addAll(dynEnv.funcDefn.lookup(BuiltinFunction.FN_DOC).evaluate(
                new Sequence[] {m.newAtomicValue(new XS_String("t.xml"))}, statEnv, dynEnv));
        // Takes the children of the document's root element; the expected results show children 0,
        // 1 and 2 as n 1, n 2 and w.
        Sequence children = ((Node) ((Node) document.get(0)).children().get(0)).children();
        Sequence first = m.newSequence();
        // first holds the third and the first child, in reverse document order.
        first.add(children.get(2));
        first.add(children.get(0));
        // The union returns all three children once each, in document order, whatever the argument
        // order.
        assertEquals("<n>1</n> <n>2</n> <w at=\"2004-01-01\">hi</w>", call(OP_NS, "union", first, children));
        assertEquals("<n>1</n> <w at=\"2004-01-01\">hi</w>", call(OP_NS, "intersect", children, first));
        // Only the second child is in children but not in first.
        assertEquals("<n>2</n>", call(OP_NS, "except", children, first));
        assertEquals("1 2 3", call(OP_NS, "to", integer(1), integer(3)));
        try {
            // missing.xml resolves against the base URI and yields err:FODC0002.
            call(FN_NS, "doc", new XS_String("missing.xml"));
            fail();
        } catch (FunctionException e) {
            assertEquals("err:FODC0002", e.getError().getCode());
        }
    }

    @Test
    public void libraryFunctions() throws Exception {
        Sequence numbers = m.newSequence();
        numbers.add(m.newAtomicValue(integer(1)));
        numbers.add(m.newAtomicValue(new XS_Double(2.5)));
        // 1 + 2.5 = 3.5; max of the two is 2.5.
        assertEquals("3.5", call(FN_NS, "sum", numbers));
        assertEquals("2.5", call(FN_NS, "max", numbers));
        // Positions count from 1: start 2, length 3 gives "ell".
        assertEquals("ell", call(FN_NS, "substring", new XS_String("hello"), integer(2), integer(3)));
        assertEquals("true", call(FN_NS, "contains", new XS_String("hello"), new XS_String("ll")));
        assertEquals("true false", call(FN_NS, "true") + " " + call(FN_NS, "false"));
        // Double arguments are rounded: 1.5 to 2 and 9.6 to 10. Positions 2 up to 11 of "12345"
        // give "2345".
        assertEquals("2345", call(FN_NS, "substring", new XS_String("12345"), new XS_Double(1.5), new XS_Double(9.6)));
        // The empty string counts as contained.
        assertEquals("true", call(FN_NS, "contains", new XS_String("abc"), new XS_String("")));
        // Leading and trailing whitespace is removed and the inner space and tab collapse to one
        // space.
        assertEquals("x y", call(FN_NS, "normalize-space", new XS_String(" x \t y ")));
        assertEquals("a-c b/c true", call(FN_NS, "translate", new XS_String("a.c"), new XS_String("."), new XS_String("-"))
                + " " + call(FN_NS, "substring-after", new XS_String("a/b/c"), new XS_String("/"))
                + " " + call(FN_NS, "matches", new XS_String("hello"), new XS_String("ell")));
        assertEquals("2004", call(FN_NS, "year-from-date", new XS_Date("2004-03-01")));
        try {
            // Two items where exactly one is required raise err:FORG0005.
            call(FN_NS, "exactly-one", numbers);
            fail();
        } catch (FunctionException e) {
            assertEquals("err:FORG0005", e.getError().getCode());
        }
    }
}
