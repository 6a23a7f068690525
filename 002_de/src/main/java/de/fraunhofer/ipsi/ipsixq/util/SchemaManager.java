/*
 * Turns an XML Schema document into a flat list of the project's Type model objects, with one
 * entry per global element, attribute and type definition plus one per anonymous type met along
 * the way. importSchema preparses the schema with Xerces and walks the grammar's components, and
 * the importDefinition overloads wrap each global. importTypeDefinition, importParticle and
 * importContent recurse through derivations, content models and local declarations. All of them
 * append to the shared typeDefinitions list and check importedTypes so that each anonymous type
 * name is emitted once per import. The single instance keeps that result until the next
 * importSchema call replaces it.
 */
package de.fraunhofer.ipsi.ipsixq.util;

import de.fraunhofer.ipsi.bridges.annotator.Annotator;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.AttributeType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.ElementType;
import de.fraunhofer.ipsi.ipsixq.datatypes.NamedType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.datatypes.TypeDerivation;
import de.fraunhofer.ipsi.ipsixq.datatypes.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.xml.sax.SAXException;

public class SchemaManager {
    /**
     * Created eagerly, and it holds the imported list and namespace in fields, so every caller of
     * getInstance sees the result of the most recent importSchema.
     */
    private static final SchemaManager theManager = new SchemaManager();

    public static SchemaManager getInstance() {
        return theManager;
    }

    /**
     * Attached to the preparser in the constructor; it lives as long as the instance and
     * importSchema does not clear it.
     */
    private XMLGrammarPool grammarPool;

    private final XMLGrammarPreparser parser;

    public XMLGrammarPool getGrammarPool() {
        return grammarPool;
    }

    /**
     * Output of the latest import, null until importSchema first runs; importedTypes holds the
     * anonymous type names already appended during that import.
     */
    private List<Type>  typeDefinitions = null;
    private Set<QName> importedTypes = null;
    private String targetNS = null;

    /**
     * The schema grammar type must be registered before preparseGrammar is called with it, and
     * setting the pool lets the preparser store the grammars it builds there.
     */
    private SchemaManager() {
        parser = new XMLGrammarPreparser();
        parser.registerPreparser(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);
        grammarPool = new XMLGrammarPoolImpl();
        parser.setGrammarPool(grammarPool);
    }

    /**
     * Returns the whole list built by the last import, covering elements, attributes, named types
     * and anonymous types, or null before any import; the field itself is returned, not a copy.
     */
    public List<Type> getImportedTypes() {
        return typeDefinitions;
    }

    public String getTargetNS() {
        return targetNS;
    }

    /**
     * Both collections are replaced on every call, and the cast assumes the preparser returns a
     * SchemaGrammar for the schema grammar type; parse failures surface as the declared
     * SAXException or IOException.
     */
    public void importSchema(String systemId) throws SAXException, IOException {
        typeDefinitions = new ArrayList<Type>();
        importedTypes = new HashSet<QName>();
        SchemaGrammar grammar = (SchemaGrammar)parser.preparseGrammar(XMLConstants.W3C_XML_SCHEMA_NS_URI, new XMLInputSource(null, systemId, null));
        // Only overwritten when the schema declares a target namespace, so importing a schema
        // without one leaves the previous schema's value in place.
        if (grammar.getTargetNamespace() != null) {
            this.targetNS = grammar.getTargetNamespace();
        }
        // The output order follows these three passes; within the element and attribute passes, an
        // anonymous type's NamedType is appended before the declaration that uses it.
        XSNamedMap components = grammar.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < components.getLength(); i++) {
            XSObject item = components.item(i);
            importDefinition((XSElementDeclaration)item);
        }
        components = grammar.getComponents(XSConstants.ATTRIBUTE_DECLARATION);
        for (int i = 0; i < components.getLength(); i++) {
            XSObject item = components.item(i);
            importDefinition((XSAttributeDeclaration)item);
        }
        components = grammar.getComponents(XSConstants.TYPE_DEFINITION);
        for (int i = 0; i < components.getLength(); i++) {
            XSObject item = components.item(i);
            importDefinition((XSTypeDefinition)item);            
        }
    }

    private void importDefinition(XSAttributeDeclaration attr) {
        AttributeType result = null;
        result = importAttribute(attr);
        typeDefinitions.add(result);
    }

    /**
     * Used for global attributes and for attribute uses inside complex types. A named type becomes
     * a TypeReference to its QName. An anonymous type gets a name from Annotator in the type's
     * namespace and is imported at most once. A missing attribute name leaves the AttributeType's
     * own name null.
     */
    private AttributeType importAttribute(XSAttributeDeclaration attr) {
        AttributeType result = null;
        QName typeName = null;
        if (attr.getName() != null) {
            String attrNS = null;
            if (attr.getNamespace() != null) {
                attrNS = attr.getNamespace();
            }
            // QName turns a null namespace into the empty no-namespace URI, so unqualified names
            // end up with an empty namespace part.
            typeName = new QName(attrNS, attr.getName());
        }
        String typeNS = null;
        if (attr.getTypeDefinition().getNamespace() != null) {
            typeNS = attr.getTypeDefinition().getNamespace();
        }
        if (attr.getTypeDefinition().getName() != null) {
            TypeReference ref = new TypeReference(new QName(typeNS, attr.getTypeDefinition().getName()));
            result = new AttributeType(typeName, ref);
        } else {
            QName anonTypeName = new QName(typeNS, Annotator.constructAnonymousAttributeTypeName(attr));
            TypeReference ref = new TypeReference(anonTypeName);
            result = new AttributeType(typeName, ref);
            // The check-and-add on importedTypes yields a single NamedType per anonymous name per
            // import, even when several declarations map to that name; the reference is created
            // either way.
            if (!importedTypes.contains(anonTypeName)) {
                importedTypes.add(anonTypeName);
                NamedType anonType = new NamedType(anonTypeName, importTypeDefinition(attr.getTypeDefinition()));
                typeDefinitions.add(anonType);
            }
        }
        return result;
    }

    /**
     * Imports a global element, recording its nillability and, if the element belongs to a
     * substitution group, the head element's QName. The ElementType is appended after any
     * anonymous type it introduced.
     */
    private void importDefinition (XSElementDeclaration elem) {
        ElementType result = null;
        String elemNS = null;
        if (elem.getNamespace() != null) {
            elemNS = elem.getNamespace();
        }
        QName typeName = new QName(elemNS, elem.getName());
        QName sub = null;
        if (elem.getSubstitutionGroupAffiliation() != null) {
            String subNS = null;
            if (elem.getSubstitutionGroupAffiliation().getNamespace() != null) {
                subNS = elem.getSubstitutionGroupAffiliation().getNamespace();
            }
            sub = new QName(subNS, elem.getSubstitutionGroupAffiliation().getName());
        }
        String typeNS = null;
        if (elem.getTypeDefinition().getNamespace() != null) {
            typeNS = elem.getTypeDefinition().getNamespace();
        }
        if (elem.getTypeDefinition().getName() != null) {
            TypeReference ref = new TypeReference(new QName(typeNS, elem.getTypeDefinition().getName()));
            result = new ElementType(typeName, ref, elem.getNillable(), sub);
        } else {
            QName anonTypeName = new QName(typeNS, Annotator.constructAnonymousElementTypeName(elem));
            TypeReference ref = new TypeReference(anonTypeName);
            result = new ElementType(typeName, ref, elem.getNillable(), sub);
            if (!importedTypes.contains(anonTypeName)) {
                importedTypes.add(anonTypeName);
                NamedType anonType = new NamedType(anonTypeName, importTypeDefinition(elem.getTypeDefinition()));
                typeDefinitions.add(anonType);
            }            
        }
        typeDefinitions.add(result);
    }

    /**
     * Wraps each global type definition in a NamedType under its QName; an unnamed one aborts the
     * import with a RuntimeException, and the entries appended so far stay in the list.
     */
    private void importDefinition(XSTypeDefinition type) {
        NamedType result = null;
        QName typeName = null;
        if (type.getName() != null) {
            String typeNS = null;
            if (type.getNamespace() != null) {
                typeNS = type.getNamespace();
            }
            typeName = new QName(typeNS, type.getName());
            result = new NamedType(typeName, importTypeDefinition(type));
            typeDefinitions.add(result);
        } else {
            throw new RuntimeException("Type has no name!");
        }
    }

    /**
     * Maps a type definition to a TypeDerivation holding the derivation kind, the base type's
     * QName and the content model. Complex types get EXTENDS or RESTRICTS from their derivation
     * method, and any other method leaves the kind null. Simple types are always treated as
     * restrictions. Any case not matched below returns null.
     */
    private TypeDerivation importTypeDefinition(XSTypeDefinition definition) {
        TypeDerivation result = null;
        String typeNS = null;
        if (definition.getBaseType().getNamespace() != null) {
            typeNS = definition.getBaseType().getNamespace();
        }
        QName baseType = new QName(typeNS, definition.getBaseType().getName());
        TypeDerivation.Enum kind = null;
        if (definition instanceof XSComplexTypeDefinition) {
            XSComplexTypeDefinition type = (XSComplexTypeDefinition) definition;
            if (type.getDerivationMethod() == XSConstants.DERIVATION_EXTENSION) {
                kind = TypeDerivation.EXTENDS;
            } else if (type.getDerivationMethod() == XSConstants.DERIVATION_RESTRICTION) {
                kind = TypeDerivation.RESTRICTS;
            }
            // empty and simple content yield no derivation
            if (type.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_MIXED) {
                // Mixed content keeps only the particle, because attribute uses are not added in
                // this branch; the true flag marks the content as mixed.
                result = new TypeDerivation(kind, baseType, importParticle(type.getParticle()), true);
            } else if (type.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_ELEMENT) {
                // Attribute uses are folded left into nested SEQUENCE nodes in list order, with
                // optional ones wrapped in OPTIONAL: uses a (required), b (optional) and c
                // (required) give SEQUENCE(SEQUENCE(a, OPTIONAL(b)), c).
                XSObjectList attr = type.getAttributeUses();
                Type attributeContent = null;
                for (int i = 0; i < attr.getLength(); i++) {
                    XSAttributeUse use = (XSAttributeUse) attr.item(i);
                    Type attribute = importAttribute(use.getAttrDeclaration());
                    if (!use.getRequired()) {
                        attribute = new RepeatType(RepeatType.OPTIONAL, attribute);
                    }
                    if (attributeContent == null) {
                        attributeContent = attribute;
                    } else {
                        attributeContent = new CombineType(CombineType.SEQUENCE, attributeContent, attribute);
                    }
                }
                Type elementContent = importParticle(type.getParticle());
                Type content = null;
                // Attributes come before the element content in the final sequence; if either side
                // is null, the other is used alone.
                if (attributeContent == null) {
                    content = elementContent;
                } else if (elementContent == null) {
                    content = attributeContent;
                } else {
                    content = new CombineType(CombineType.SEQUENCE, attributeContent, elementContent);
                }
                result = new TypeDerivation(kind, baseType, content, false);
                return result;
            }
        } else if (definition instanceof XSSimpleTypeDefinition) {
            XSSimpleTypeDefinition type = (XSSimpleTypeDefinition) definition;
            kind = TypeDerivation.RESTRICTS;
            if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_ATOMIC) {
                // The content is the AtomicType of the base type rather than of this type, so a
                // restriction of xs:int carries xs:int as its content.
                result = new TypeDerivation(kind, baseType, AtomicType.getInstance(baseType), false);
            } else if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST) {
                // List types become zero-or-more repetitions of the item type's content, which is
                // found by recursing on the item type.
                result = new TypeDerivation(kind, baseType, new RepeatType(RepeatType.ANY, importTypeDefinition(type.getItemType()).getContent()), false);
            } else if (type.getVariety() == XSSimpleTypeDefinition.VARIETY_UNION) {
                // Union members are folded left into nested UNION nodes, so members A, B and C
                // give UNION(UNION(A, B), C); with no members the content stays null.
                XSObjectList items = type.getMemberTypes();
                Type res = null;
                for (int i = 0; i < items.getLength(); i++) {
                    XSSimpleTypeDefinition std = (XSSimpleTypeDefinition) items.item(i);
                    if (res == null) {
                        res = importTypeDefinition(std).getContent();
                    } else {
                        res = new CombineType(CombineType.UNION, res, importTypeDefinition(std).getContent());
                    }
                }
                result = new TypeDerivation(kind, baseType, res, false);
                return result;
            }
        }
        return result;
    }


    /**
     * Model groups fold their particles left, using BOTH for all, UNION for choice and SEQUENCE
     * for sequence. Element declarations met here become ElementType values. Wildcards map to the
     * generic any-element type whatever their namespace constraint.
     */
    private Type importContent(XSTerm term) {
        Type result = null;
        if (term.getType() == XSConstants.MODEL_GROUP) {
            XSModelGroup group = (XSModelGroup) term;
            XSObjectList seq = group.getParticles();
            for (int i = 0; i < seq.getLength(); i++) {
                Type temp = importParticle((XSParticle) seq.item(i));
                // A null particle result is skipped, and the first non-null one starts the fold;
                // for example, a sequence of x, y and z becomes SEQUENCE(SEQUENCE(x, y), z).
                if (result == null) {
                    result = temp;
                } else if (temp != null) {
                    if (group.getCompositor() == XSModelGroup.COMPOSITOR_ALL) {
                        result = new CombineType(CombineType.BOTH, result, temp);
                    } else if (group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE) {
                        result = new CombineType(CombineType.UNION, result, temp);
                    } else if (group.getCompositor() == XSModelGroup.COMPOSITOR_SEQUENCE) {
                        result = new CombineType(CombineType.SEQUENCE, result, temp);
                    }
                }
            }
            return result;
        } else if (term.getType() == XSConstants.ELEMENT_DECLARATION) {
            XSElementDeclaration elem = (XSElementDeclaration) term;
            QName typeName = null;
            if (elem.getName() != null) {
                String elemNS = null;
                if (elem.getNamespace() != null) {
                    elemNS = elem.getNamespace();
                }
                typeName = new QName(elemNS, elem.getName());
            }
            String typeNS = null;
            if (elem.getTypeDefinition().getNamespace() != null) {
                typeNS = elem.getTypeDefinition().getNamespace();
            }
            if (elem.getTypeDefinition().getName() != null) {
                TypeReference ref = new TypeReference(new QName(typeNS, elem.getTypeDefinition().getName()));
                // Elements reached through a content model never record a substitution group here,
                // and their anonymous types are registered in typeDefinitions just as those of
                // global elements are.
                result = new ElementType(typeName, ref, elem.getNillable(), null);
            } else {
                QName anonTypeName = new QName(typeNS, Annotator.constructAnonymousElementTypeName(elem));
                TypeReference ref = new TypeReference(anonTypeName);
                result = new ElementType(typeName, ref, elem.getNillable(), null);
                if (!importedTypes.contains(anonTypeName)) {
                    importedTypes.add(anonTypeName);
                    NamedType anonType = new NamedType(anonTypeName, importTypeDefinition(elem.getTypeDefinition()));
                    typeDefinitions.add(anonType);
                }
            }
        } else if (term.getType() == XSConstants.WILDCARD) {
            XSWildcard wild = (XSWildcard) term;
            result = ElementType.XS_ANYELEMENT;
        }
        return result;
    }


    /**
     * Wraps the term's type by its occurrence bounds. Min 0 with max 1 gives OPTIONAL, and min 0
     * with any other max gives ANY. Min 1 with max 1 stays bare, and min 1 with any other max
     * gives ATLEAST. A min of 2 or more gives ANY, so minOccurs=2 with maxOccurs=5 becomes ANY.
     * The wrapping happens even when the term produced null.
     */
    private Type importParticle(XSParticle part) {
        Type result = importContent(part.getTerm());
        if (part.getMinOccurs() == 0) {
            if (part.getMaxOccurs() == 1) {
                result = new RepeatType(RepeatType.OPTIONAL, result);
            } else {
                result = new RepeatType(RepeatType.ANY, result);
            }                        
        } else if (part.getMinOccurs() == 1) {
            if (part.getMaxOccurs() != 1) {
                result = new RepeatType(RepeatType.ATLEAST, result);
            }
        } else {
            result = new RepeatType(RepeatType.ANY, result);
        }
        return result;
    }
}
