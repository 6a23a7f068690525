/*
 * Builds nodes through the factory's DatamodelManager and checks how they behave. The tests cover
 * serialisation with escaping, string values, sorting into document order with duplicates removed,
 * and parenting when a document is given an already-parented node. They also check that cloning a
 * sequence keeps a node loaded from a PDOM file.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.util.DocumentManagerPDom;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatamodelManagerDefaultTest {

    /**
     * JUnit makes a new test instance per test, so each test gets this field afresh from the
     * shared factory.
     */
    private final DatamodelManager m = XQIQueryHandlerFactory.getInstance().getDatamodelManager();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns a new mutable sequence holding the nodes in argument order.
     */
    private Sequence seq(Node... nodes) {
        Sequence result = m.newSequence();
        for (Node node : nodes) {
            result.add(node);
        }
        return result;
    }

    @Test
    public void nodesSerialiseAsXmlAndSortInDocumentOrder() {
        ElementNode inner = m.newElementNode(new QName("urn:x", "b"), m.emptySequence(), seq(m.newTextNode("x")),
                null, false, m.newNamespaceEnvironment(), null);
        Node attribute = m.newAttributeNode(new QName("id"), "1<\"", null);
        Node text = m.newTextNode("a&b");
        ElementNode outer = m.newElementNode(new QName("a"), seq(attribute), seq(text, inner,
                m.newCommentNode("c"), m.newProcessingInstructionNode("pi", "d")), null, false,
                m.newNamespaceEnvironment(), null);

        // The attribute value escapes < and the double quote, the text escapes &, and the element
        // in urn:x gets a default namespace declaration.
        assertEquals("<a id=\"1&lt;&quot;\">a&amp;b<b xmlns=\"urn:x\">x</b><!--c--><?pi d?></a>", outer.toString());
        // Only text contributes: "a&b" from the direct text plus "x" from inner; the attribute,
        // comment and processing instruction add nothing.
        assertEquals("a&bx", outer.stringValue());

        // Input order is inner's text, inner, outer, outer's attribute. The expected order is
        // outer, its attribute, inner, inner's text, so an attribute sorts after its element and
        // before the element's children.
        Sequence sorted = seq((Node) inner.children().get(0), inner, outer, (Node) outer.attributes().get(0))
                .distinctDocOrder();
        assertSame(outer, sorted.get(0));
        assertSame(outer.attributes().get(0), sorted.get(1));
        assertSame(inner, sorted.get(2));
        assertEquals("x", sorted.get(3).stringValue());
        // The same node given twice comes back once.
        assertEquals(1, seq(outer, outer).distinctDocOrder().size());
    }

    @Test
    public void documentAdoptsACopyOfAParentedNode() {
        Node text = m.newTextNode("t");
        ElementNode owner = m.newElementNode(new QName("o"), m.emptySequence(), seq(text), null, false,
                m.newNamespaceEnvironment(), null);
        // The document is given the owner's text child; the asserts show that the document's child
        // has the document as parent while the owner's child keeps the owner.
        DocumentNode document = m.newDocumentNode("urn:d", seq((Node) owner.children().get(0)));
        assertSame(document, ((Node) document.children().get(0)).parent());
        assertSame(owner, ((Node) owner.children().get(0)).parent());
    }

    @Test
    public void documentStringValueConcatenatesTheTextOfItsChildren() {
        ElementNode element = m.newElementNode(new QName("b"), m.emptySequence(), seq(m.newTextNode("c")), null, false,
                m.newNamespaceEnvironment(), null);
        // "a" plus the "c" inside the element gives "ac"; the comment's "x" is left out.
        assertEquals("ac", m.newDocumentNode("urn:d", seq(m.newTextNode("a"), element, m.newCommentNode("x"))).stringValue());
    }

    @Test
    public void cloneKeepsTheReferencesOfPdomNodes() throws Exception {
        File file = folder.newFile("r.pdom");
        Files.write(file.toPath(), "<r/>".getBytes(StandardCharsets.UTF_8));
        // Loads the file by its file URI through the PDOM document manager and takes the r element
        // as the document's first child.
        Node element = (Node) new DocumentManagerPDom().getDocument(file.toURI().toString()).children().get(0);
        Sequence sequence = seq(element);
        Sequence copy = (Sequence) sequence.clone();
        assertEquals(sequence, copy);
        // The copy holds the original element at index 0, so cloning keeps the same node
        // reference.
        assertEquals(0, copy.indexOf(element));
    }
}
