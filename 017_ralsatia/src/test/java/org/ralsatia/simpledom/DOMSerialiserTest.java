/*
 * Builds an element through DOMSerialiser and checks the written XML for namespace prefixes and
 * escaping.
 */
package org.ralsatia.simpledom;

import static org.junit.Assert.assertEquals;

import javax.xml.XMLConstants;

import org.junit.Test;

public class DOMSerialiserTest {

    @Test
    public void keepsNamespaceDeclarationsAndEscapesText() {
        DOMSerialiser serialiser = new DOMSerialiser();
        serialiser.start(null, "a");
        serialiser.attribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "p", "urn:p");
        serialiser.attribute("urn:p", "k", "1");
        // No prefix is bound to urn:q, so the first generated one, ns0, is declared.
        serialiser.attribute("urn:q", "k", "2");
        serialiser.text("x < y & z");
        assertEquals("<a xmlns:ns0=\"urn:q\" xmlns:p=\"urn:p\" ns0:k=\"2\" p:k=\"1\">x &lt; y &amp; z</a>",
                DOMWriter.writeToString(serialiser.getRoot()));
        // A text node written alone is escaped the same way.
        assertEquals("x &lt; y &amp; z", DOMWriter.writeToString(serialiser.getRoot().getDocumentElement().getFirstChild()));
    }
}
