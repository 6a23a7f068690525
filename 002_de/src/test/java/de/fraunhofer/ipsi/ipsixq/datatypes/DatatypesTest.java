/*
 * Checks type objects against nodes and against each other, all with one fresh StaticContext per
 * test. matches is tested with element, document, text and empty-sequence types. isSubTypeOf is
 * tested across union, sequence, repeat, empty and none types, and canBePromotedTo with an untyped
 * atomic type.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

import org.junit.Test;

public class DatatypesTest {

    private final StaticContext ctx = new StaticContext();

    /**
     * Element types named a, b and c, each with a null second argument.
     */
    private final ElementType a = new ElementType(new QName("a"), null);
    private final ElementType b = new ElementType(new QName("b"), null);
    private final ElementType c = new ElementType(new QName("c"), null);

    @Test
    public void kindTestsMatchNodes() {
        DatamodelManager m = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
        Sequence text = m.newSequence();
        text.add(m.newTextNode("x"));
        ElementNode element = m.newElementNode(new QName("a"), m.emptySequence(), text, null, false,
                m.newNamespaceEnvironment(), ctx);
        Sequence children = m.newSequence();
        children.add(element);
        DocumentNode document = m.newDocumentNode("urn:d", children);

        assertTrue(a.matches(element, ctx));
        assertFalse(b.matches(element, ctx));
        assertTrue(ElementType.XS_ANYELEMENT.matches(element, ctx));
        // A document node is not an element, so the any-element type rejects it.
        assertFalse(ElementType.XS_ANYELEMENT.matches(document, ctx));
        // A document type over a matches this document, whose only child is an a element.
        assertTrue(new DocumentType(a).matches(document, ctx));
        assertFalse(new DocumentType(b).matches(document, ctx));
        assertTrue(DocumentType.XS_ANYDOCUMENT.matches(document, ctx));
        // Matched against the children sequence of element, which holds the single text node.
        assertTrue(AtomicType.DM_TEXT_NODE.matches(element.children(), ctx));
        assertTrue(EmptySequenceType.TYPE.matches(m.emptySequence(), ctx));
        assertFalse(EmptySequenceType.TYPE.matches(element, ctx));
    }

    @Test
    public void subtypingOfElementDocumentAndEmptyTypes() {
        CombineType aOrB = new CombineType(CombineType.UNION, a, b);
        // a fits the union of a and b; c, being neither, does not.
        assertTrue(a.isSubTypeOf(aOrB, ctx));
        assertFalse(c.isSubTypeOf(aOrB, ctx));
        CombineType aThenB = new CombineType(CombineType.SEQUENCE, a, b);
        RepeatType anyAOrB = new RepeatType(RepeatType.ANY, aOrB);
        // a then b is one case of zero or more items of a or b; the reverse fails because the
        // repeat also allows other counts.
        assertTrue(aThenB.isSubTypeOf(anyAOrB, ctx));
        assertFalse(anyAOrB.isSubTypeOf(aThenB, ctx));
        assertTrue(new DocumentType(a).isSubTypeOf(DocumentType.XS_ANYDOCUMENT, ctx));
        assertFalse(DocumentType.XS_ANYDOCUMENT.isSubTypeOf(new DocumentType(a), ctx));
        // A document of a followed by a text node is two nodes, which fits any number of nodes.
        assertTrue(new CombineType(CombineType.SEQUENCE, new DocumentType(a), AtomicType.DM_TEXT_NODE)
                .isSubTypeOf(new RepeatType(RepeatType.ANY, CombineType.XS_ANYNODE), ctx));
        // The empty sequence fits an optional a but not a bare a, which needs exactly one item.
        assertTrue(EmptySequenceType.TYPE.isSubTypeOf(new RepeatType(RepeatType.OPTIONAL, a), ctx));
        assertFalse(EmptySequenceType.TYPE.isSubTypeOf(a, ctx));
        assertTrue(NoneType.TYPE.isSubTypeOf(a, ctx));
    }

    @Test
    public void untypedValuesPromoteToAtomicTypesOnly() {
        AtomicType untyped = AtomicType.getInstance(XDT_UntypedAtomic.class);
        // Untyped atomic values promote to a numeric atomic type such as double, but not to the
        // empty sequence type or an element type.
        assertTrue(untyped.canBePromotedTo(AtomicType.getInstance(XS_Double.class), ctx));
        assertFalse(untyped.canBePromotedTo(EmptySequenceType.TYPE, ctx));
        assertFalse(untyped.canBePromotedTo(a, ctx));
    }
}
