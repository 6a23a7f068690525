/*
 * Converts parsed sequence-type nodes (atomic types, attribute, document, element and
 * processing-instruction tests, and plain kinds such as item(), node() and text()) into core Type
 * objects, and attaches each result to its node with setCoreType. Qualified names are resolved
 * through the shared StaticContext, which also supplies the type and declaration tables that the
 * atomic, attribute and element cases check. Every process method ends the same way: if the node
 * has an occurrence indicator, the base type is wrapped in a RepeatType whose kind comes from
 * mapOccurence. Document tests reuse this same visitor to convert their nested element test.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.AttributeType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.DocumentType;
import de.fraunhofer.ipsi.ipsixq.datatypes.ElementType;
import de.fraunhofer.ipsi.ipsixq.datatypes.EmptySequenceType;
import de.fraunhofer.ipsi.ipsixq.datatypes.NamedType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.datatypes.TypeReference;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.errors.StaticError;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAttributeTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryDocumentTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryElementTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryProcessingInstructionTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.UtilityFunctions;

import javax.xml.namespace.QName;

/**
 * <p>Title: VisitorXQuerySequenceTypeMatching</p>
 * <p>Description: is used to transform XQuerySequenceType and its Kinds to Types
 * </p>
 */
public class VisitorXQuerySequenceTypeMatching implements VisitorXQueryTypes, NamespaceConstants {
	
    /**
     * Shared by all methods: name expansion reads it, and it holds the typeDefn, attrDecl and
     * elemDecl tables consulted below.
     */
    private final StaticContext context;

    public VisitorXQuerySequenceTypeMatching(StaticContext context) {
        this.context = context;
    }
    
    /**
     * Maps the occurence indicator to the repeat kind.
     * @param occur the occurance operator that that should be used
     * @return the repeat kind, or null for an unknown indicator
     */
    private RepeatType.Enum mapOccurence(OccurenceIndicatorEnum occur) {
        // Three indicators map one to one: qmark to OPTIONAL, plus to ATLEAST and star to ANY; any
        // other value falls through, and the method returns null.
        RepeatType.Enum result = null;
        if (occur == OccurenceIndicatorEnum.qmark)
            result = RepeatType.OPTIONAL;
        else if (occur == OccurenceIndicatorEnum.plus)
            result = RepeatType.ATLEAST;
        else if (occur == OccurenceIndicatorEnum.star)
            result = RepeatType.ANY;
        return result;
    }

    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType) */
    public void process(XQueryAtomicType op) throws XQueryException {
        Type result = null;
        
        // The name is expanded under the element namespace rule before the typeDefn lookup, and
        // the cast expects that table to hold NamedType entries.
        NamedType res = (NamedType)context.typeDefn.lookup( UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.element));
        if (res == null) {
            throw new XQueryException(op.getPosition(), StaticError.ATOMIC_TYPE_NOT_FOUND);
        }
        else {
            // The core type is taken two levels down, as the content of the definition's content,
            // not the NamedType itself.
            result = res.getContent().getContent();
            if (op.getOccurence() != null) 
                result = new RepeatType(mapOccurence(op.getOccurence()), result);
            op.setCoreType(result);
        }
    }
    
    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQueryAttributeTest) */
    public void process(XQueryAttributeTest op) throws XQueryException {
        Type result = null;
        
        // Handling of the nodeName.
        QName name = null;
        if (op.getName() != null) {
            // For an unprefixed name such as id, the expanded QName is rebuilt below as a
            // local-only QName, so only prefixed names keep the namespace from this expansion.
            name = UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.element);
            // An unprefixed attribute name is in no namespace, not in the default element namespace.
            if (op.getName().toString().indexOf(':') < 0)
                name = new QName(name.getLocalPart());
        }
               
        // Handling of the type.
        TypeReference spec = null;
        // The declared-type check runs only when the test has no attribute name; when a name is
        // present, the type name is referenced without any check against attrDecl.
        if (op.getSchemaType() != null) {
            QName typeName = UtilityFunctions.expand(op.getSchemaType(), 
                    op.getPosition(), 
                    context, 
                    NamespaceEnum.element);
            
            // the type given does not match any known type.
            if (op.getName() == null && !context.attrDecl.contains(typeName)) 
                throw new XQueryException(op.getPosition(), StaticError.TYPE_NOT_FOUND);
            // Only the expanded type name is stored; this method does nothing further with the
            // referenced definition.
            spec = new TypeReference(typeName);
        }

        // Create the results
        if (name == null && spec == null)
            result = AttributeType.XS_ANYATTRIBUTE;
        else
           result = new AttributeType(name, spec);
        
        // Here result is XS_ANYATTRIBUTE when both parts are absent; otherwise it is an
        // AttributeType in which one part may be null. For example, attribute(id)* gives name id
        // with no type reference, wrapped in an ANY repeat.
        if (op.getOccurence() != null) 
            result = new RepeatType(mapOccurence(op.getOccurence()), result); 
        
        // Create the result
        op.setCoreType(result);
    }
    
    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQueryDocumentTest) */
    public void process(XQueryDocumentTest op) throws XQueryException {
        Type result = null;
        
        if (op.getElementTest() != null) {
            // Passing this visitor converts the nested element test with the same static context,
            // and its type becomes the content of the DocumentType.
            Type t = op.getElementTest().getCoreType(this);
            result = new DocumentType(t);
        }
        else {
            result = DocumentType.XS_ANYDOCUMENT; // return type.
        }
        
        // Create the result
        if (op.getOccurence() != null)
            result = new RepeatType(mapOccurence(op.getOccurence()), result);
        op.setCoreType(result);
    }
    
    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQueryElementTest) */
    public void process(XQueryElementTest op) throws XQueryException {
        Type result = null;
        
        // Handling of the nodeName.
        QName name = null;
        // Both a missing name and the wildcard '*' leave name null, so element() and element(*)
        // both accept any element name.
        if (op.getName() != null && !op.getName().toString().equals("*")) {
            name = UtilityFunctions.expand(op.getName(), op.getPosition(), context, NamespaceEnum.element);
        }
               
        // Handling of the type.
        TypeReference spec = null;
        // Because the check below tests getName() and not name, element(*, T) stores a reference
        // to T without checking elemDecl; only element() with no name at all is checked.
        if (op.getSchemaType() != null) {
            QName typeName = UtilityFunctions.expand(op.getSchemaType(), 
                    op.getPosition(), 
                    context, 
                    NamespaceEnum.element);
            
            // the type given does not match any known type.
            if (op.getName() == null && !context.elemDecl.contains(typeName)) 
                throw new XQueryException(op.getPosition(), StaticError.TYPE_NOT_FOUND);
            spec = new TypeReference(typeName);
        }

        // Create the results
        if (name == null && spec == null) { 
            result = ElementType.XS_ANYELEMENT;
        }
        else {
           result = new ElementType(name, spec);
        }
        
        if (op.getOccurence() != null)
            result = new RepeatType(mapOccurence(op.getOccurence()), result);
        op.setCoreType(result);
    }
    
    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQueryProcessingInstructionTest) */
    public void process(XQueryProcessingInstructionTest op) {
        // currently no support for typing PIs.
        Type result = AtomicType.DM_PROCESSING_INSTRUCTION_NODE;
        // Every processing-instruction test gets the same type, since this method reads none of
        // the test's own contents; only the occurrence indicator changes the result.
        if (op.getOccurence() != null)
            result = new RepeatType(mapOccurence(op.getOccurence()), result); 
        op.setCoreType(result);
    }
    
    /** @see de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes#process(de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType) */
    public void process(XQuerySequenceType op) {
        Type result = null;
        
        // void maps to the empty-sequence type, and item and node map to combined types; a kind
        // not listed here leaves result null, and that null is what gets wrapped or stored.
        if (op.getKind() == SequenceTypeEnum.comment)
            result = AtomicType.DM_COMMENT_NODE; 
        else if (op.getKind() == SequenceTypeEnum.voidd) 
            result = EmptySequenceType.TYPE; 
        else if (op.getKind() == SequenceTypeEnum.item) 
            result = CombineType.XS_ANYITEM; 
        else if (op.getKind() == SequenceTypeEnum.node) 
            result = CombineType.XS_ANYNODE; 
        else if (op.getKind() == SequenceTypeEnum.text) 
            result = AtomicType.DM_TEXT_NODE;        
        
        if (op.getOccurence() != null) 
            result = new RepeatType(mapOccurence(op.getOccurence()), result); 
        
        op.setCoreType(result);
    }
}
