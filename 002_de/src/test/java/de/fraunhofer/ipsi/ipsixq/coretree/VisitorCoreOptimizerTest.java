/*
 * Runs queries through the factory's handler with the optimizer switched off and on. It checks
 * that rewriting keeps element construction inside loops, position variables, declared-type errors
 * and computed node names. It also checks that cloning a comment constructor keeps its datatype.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandler;
import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.coretree.xml.CoreComputedXmlComment;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.ArrayList;

import org.junit.Test;

public class VisitorCoreOptimizerTest {

    /**
     * Uses file:/ as base URI; setOptimize has to be called before getQueryResult for it to apply.
     */
    private Sequence result(String query, boolean optimize) throws Exception {
        XQIQueryHandler handler = XQIQueryHandlerFactory.getInstance().getQueryHandler("file:/", query);
        handler.setOptimize(optimize);
        return handler.getQueryResult();
    }

    @Test
    public void constructingLetIsNotHoisted() throws Exception {
        String query = "for $i in (1, 2) let $e := <a/> return $e";
        Sequence plain = result(query, false);
        Sequence optimized = result(query, true);

        assertEquals("<a/> <a/>", plain.toString());
        assertEquals(plain.toString(), optimized.toString());
        // Both items print as <a/>, so equals being false here means two separate constructed
        // nodes rather than one node returned twice.
        assertFalse(plain.get(0).equals(plain.get(1)));
        // the constructing let stays in the loop: a new element for each item
        assertFalse(optimized.get(0).equals(optimized.get(1)));
        // nor a let calling a function that constructs it
        Sequence called = result("declare function local:f() { <a/> }; " + query.replace("<a/>", "local:f()"), true);
        assertFalse(called.get(0).equals(called.get(1)));
    }

    @Test
    public void positionVariableSurvivesOptimizing() throws Exception {
        // $p counts from 1: 1 + 5 = 6.
        assertEquals("6", result("for $x at $p in (5) return $p + $x", true).toString());
        // 1 * 10 + 5 = 15 and 2 * 10 + 6 = 26, so each position stays paired with its item.
        assertEquals("15 26", result("for $x at $p in (5, 6) return $p * 10 + $x", true).toString());
    }

    @Test
    public void declaredTypesAreCheckedWhenOptimizing() throws Exception {
        // Each query binds an integer where xs:string is declared, so evaluation has to end in
        // err:XPTY0004 even with the optimizer on.
        for (String query : new String[] {"for $x as xs:string in (1, 2, 3) return $x",
                "let $x as xs:string := 1 return $x",
                // the for clause is cloned for the branch where $b is true
                "declare function local:f() as xs:boolean { true() }; "
                        + "let $b := local:f() return for $x as xs:string in (1, 2, 3) return ($x, $b)"}) {
            try {
                result(query, true);
                // Reached only if no error was raised; the query text becomes the failure message.
                fail(query);
            } catch (XQueryException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("err:XPTY0004"));
            }
        }
    }

    @Test
    public void commentCloneKeepsItsType() {
        // Built with a null first argument and no content, just to carry a datatype through clone.
        CoreComputedXmlComment comment = new CoreComputedXmlComment(null, new ArrayList<CoreExpression>());
        comment.setDatatype(AtomicType.DM_COMMENT_NODE);
        assertEquals(AtomicType.DM_COMMENT_NODE, ((CoreExpression) comment.clone()).getResultType());
    }

    @Test
    public void computedNameFromVariableSurvivesOptimizing() throws Exception {
        // node-name takes its value from the loop variable, so the names a and b must survive the
        // rewrite for each iteration.
        assertEquals("<a>1</a> <b>1</b>",
                result("for $e in (<a/>, <b/>) return element {node-name($e)} {1}", true).toString());
        assertEquals("<r a=\"1\"/> <r b=\"1\"/>",
                result("for $e in (<a/>, <b/>) return <r>{attribute {node-name($e)} {1}}</r>", true).toString());
    }
}
