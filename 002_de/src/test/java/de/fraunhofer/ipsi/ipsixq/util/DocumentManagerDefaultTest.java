/*
 * Loads two XML test resources through DocumentManagerDefault and checks the typed data model
 * built for their root elements. With schema type annotations present, attributes and child
 * elements carry the annotated XML Schema types and typed values. Without annotations, nodes fall
 * back to untyped and attributes to untypedAtomic from the XPath datatypes namespace.
 */
package de.fraunhofer.ipsi.ipsixq.util;

import static org.junit.Assert.assertEquals;

import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Node;

import javax.xml.namespace.QName;

import org.junit.Test;

public class DocumentManagerDefaultTest {

    /**
     * Namespace URIs used to build the expected type names: the XML Schema built-in types, and the
     * XPath datatypes namespace that holds untyped and untypedAtomic.
     */
    private static final String XS = "http://www.w3.org/2001/XMLSchema";
    private static final String XDT = "http://www.w3.org/2004/07/xpath-datatypes";

    /**
     * Resolves the file beside this class on the classpath and returns the document node's first
     * child, which the tests treat as the root element; a missing resource makes getResource
     * return null and the toString call throw.
     */
    private Node root(String file) throws Exception {
        DocumentNode document = new DocumentManagerDefault().getDocument(getClass().getResource(file).toString());
        return (Node) document.children().get(0);
    }

    @Test
    public void schemaTypesAreReadFromTheAnnotations() throws Exception {
        Node r = root("t.xml");
        // the namespace declarations and annotations are no attributes
        assertEquals(2, r.attributes().size());
        Node v = (Node) r.attributes().get(0);
        assertEquals(new QName("v"), v.nodeName());
        assertEquals(new QName(XS, "decimal"), v.typeName());
        Node n = (Node) r.children().get(0);
        assertEquals(new QName(XS, "integer"), n.typeName());
        assertEquals(new QName(XS, "integer"), ((AtomicValue) n.typedValue().get(0)).typeName());
        Node w = (Node) r.children().get(2);
        assertEquals("hi", w.stringValue());
        assertEquals(new QName(XS, "date"), ((Node) w.attributes().get(0)).typeName());
        assertEquals("<n>1</n>", n.toString());
    }

    @Test
    public void withoutSchemaNodesAreUntyped() throws Exception {
        Node r = root("u.xml");
        assertEquals(new QName("r"), r.nodeName());
        assertEquals(new QName(XDT, "untyped"), r.typeName());
        assertEquals(new QName(XDT, "untypedAtomic"), ((Node) r.attributes().get(0)).typeName());
        assertEquals("12", r.stringValue());
        assertEquals("comment", ((Node) r.children().get(1)).nodeKind());
    }
}
