/*
 * Checks the static type string that getInferredType gives for small queries: XML Schema types
 * appear as {namespace}local name followed by an occurrence indicator.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import static org.junit.Assert.assertEquals;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;

import org.junit.Test;

public class VisitorCoreTypeInferenceTest {

    /**
     * Braced namespace prefix put before a local type name in the expected strings.
     */
    private static final String XS = "{http://www.w3.org/2001/XMLSchema}";

    private String inferredType(String query) throws Exception {
        return XQIQueryHandlerFactory.getInstance().getQueryHandler("file:/", query).getInferredType();
    }

    @Test
    public void inferredTypesFollowTheRules() throws Exception {
        // A for over two integers gives one or more integers.
        assertEquals(XS + "integer+", inferredType("for $x in (1, 2) return $x"));
        // The empty else branch makes the result optional.
        assertEquals(XS + "integer?", inferredType("if (1 < 2) then 1 else ()"));
        assertEquals(XS + "string", inferredType("let $x := \"s\" return $x"));
        assertEquals(XS + "integer", inferredType("count((1, 2))"));
        // the first declarations of fs:plus take the empty sequence and may be chosen as well
        assertEquals(XS + "integer?", inferredType("1 + 2"));
        // A path ending in an element test prints as an element type rather than an XML Schema
        // name.
        assertEquals("element b *", inferredType("<a><b/></a>/element(b)"));
    }
}
