/*
 * Factory for every kind of data-model value: one creator per node kind, plus atomic values, empty
 * and new sequences, and namespace environments. A caller builds a namespace environment first and
 * hands it to newElementNode, together with the child and attribute sequences.
 */
package de.fraunhofer.ipsi.xquery.datamodel;

import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xquery.context.StaticContext;

import javax.xml.namespace.QName;

public interface DatamodelManager {
    /**
     * Wraps an atomic value so it can be stored in sequences, because AtomicValue is an Item and
     * therefore also a Sequence.
     */
    public AtomicValue          newAtomicValue(XDT_AnyAtomicType value);
    public AttributeNode        newAttributeNode(QName nodeName, String attrVal, QName attrType);
    public CommentNode          newCommentNode(String contentString);
    public DocumentNode         newDocumentNode(String docUri, Sequence children);
    public ElementNode          newElementNode (QName elementName, Sequence children, Sequence attributes, QName typeName, Boolean nilled, BidirectedEnvironment<String,String> namespaceBindings,StaticContext statcontext);
    public NamespaceNode        newNamespaceNode(String prefix, String namespaceName);
    public ProcessingInstructionNode newProcessingInstructionNode(String piTarget, String piContent);
    public TextNode             newTextNode(String contentString);
    public Sequence             emptySequence ();     // return unmodifiable Sequence representing () 
    public Sequence             newSequence();
    public BidirectedEnvironment<String,String> newNamespaceEnvironment();
}
