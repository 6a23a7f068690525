/*
 * Loads an XML Schema into XSD objects in two phases. read parses each document, following include
 * and import, and indexes every global element, type and group declaration by name. Objects are
 * then built lazily when a name is looked up. Each object is stored in schema.built under its
 * declaration before its content is filled, so a recursive reference gets the object under
 * construction, forming a cycle rather than recursing forever. Names that resolve to nothing give
 * null and are dropped from model groups.
 */
package org.ixnoza;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Loads an XML Schema into the XSD object model, following includes and
 * imports. Named types, global elements and groups are built once each, so
 * that recursive schemas give cyclic graphs.
 */
public class XSDLoader {

    /**
     * Only children in this namespace are treated as schema constructs.
     */
    private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    public static XSDSchema loadSchema(File file) throws ParserConfigurationException, SAXException, IOException {
        // A URL is used so that relative schemaLocation values can be resolved against it.
        return loadSchema(file.toURI().toURL());
    }

    public static XSDSchema loadSchema(URL url) throws ParserConfigurationException, SAXException, IOException {
        XSDSchema schema = new XSDSchema();
        // The loaded set is new, so the first read always parses and returns its root.
        schema.node = read(schema, url, true);
        // Elements are built only after every document is indexed, so references across documents
        // resolve whatever order the documents came in.
        for (Element declaration : schema.ownElements) {
            schema.elements.add(getElement(schema, name(declaration, true)));
        }
        return schema;
    }

    /**
     * Reads one schema document and the documents it includes and imports.
     *
     * @param own
     *             Whether the document's global elements belong to the schema
     *             loaded (true for the document itself and its includes).
     */
    private static Element read(XSDSchema schema, URL url, boolean own) throws ParserConfigurationException, SAXException, IOException {
        // Set.add returns false for a URL already read, so documents that include or import each
        // other are read only once.
        if (!schema.loaded.add(url.toString())) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required: without it getLocalName and getNamespaceURI give null,
        // and no declaration would be recognised.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(url.toString()).getDocumentElement();

        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, comments and non-schema elements at top level are skipped. Annotations and
            // other schema kinds fall through the branches below.
            if (!(child instanceof Element) || !XS.equals(child.getNamespaceURI())) {
                continue;
            }
            Element declaration = (Element) child;
            String kind = declaration.getLocalName();
            if (kind.equals("element")) {
                // A later declaration with the same name replaces an earlier one in the map.
                schema.elementDeclarations.put(name(declaration, true), declaration);
                if (own) {
                    schema.ownElements.add(declaration);
                }
            } else if (kind.equals("complexType") || kind.equals("simpleType")) {
                schema.typeDeclarations.put(name(declaration, true), declaration);
            } else if (kind.equals("group")) {
                schema.groupDeclarations.put(name(declaration, true), declaration);
            } else if ((kind.equals("include") || kind.equals("import")) && declaration.hasAttribute("schemaLocation")) {
                // The location is resolved against the current document's URL. Only includes of
                // own documents stay own, so imported global elements can be referenced but are
                // not listed by getElements.
                read(schema, new URL(url, declaration.getAttribute("schemaLocation")), own && kind.equals("include"));
            }
        }
        return root;
    }

    /**
     * @return "p:l" as a QName in the namespace bound to p at scope, or null if
     *         p is unbound. A name without prefix is in the default namespace,
     *         if any.
     */
    public static QName getQName(Element scope, String name) {
        // For "xs:string", colon is 2, prefix "xs" and local part "string". For "book", colon is
        // -1, so the default namespace is looked up and substring(0) keeps the whole name.
        int colon = name.indexOf(':');
        String prefix = (colon < 0) ? "" : name.substring(0, colon);
        String uri = scope.lookupNamespaceURI((colon < 0) ? null : prefix);
        // An unbound prefix gives null, which getType turns into a null type.
        if (uri == null) {
            if (colon >= 0) {
                return null;
            }
            uri = "";
        }
        return new QName(uri, name.substring(colon + 1), prefix);
    }

    /**
     * @return The global element of that name, or null.
     */
    public static XSDElement getElement(XSDSchema schema, QName name) {
        // QName equality compares namespace and local part only, so the prefix used in a ref does
        // not matter.
        Element declaration = schema.elementDeclarations.get(name);
        if (declaration == null) {
            return null;
        }
        // The element is registered before it is filled, so a self-reference in its content
        // returns this same object.
        XSDElement element = (XSDElement) schema.built.get(declaration);
        if (element == null) {
            element = new XSDElement();
            schema.built.put(declaration, element);
            fillElement(schema, element, declaration, true);
        }
        return element;
    }

    /**
     * @return The global type of that name, a built-in type, or null.
     */
    public static XSDType getType(XSDSchema schema, QName name) {
        // A null name comes from an unbound prefix in getQName.
        if (name == null) {
            return null;
        }
        Element declaration = schema.typeDeclarations.get(name);
        if (declaration == null) {
            // An undeclared name outside the schema namespace is unknown.
            if (!XS.equals(name.getNamespaceURI())) {
                return null;
            }
            // Built-in types are cached per name. anyType gets wildcard content, and any other
            // name in the schema namespace becomes a simple type.
            XSDType type = schema.builtIns.get(name);
            if (type == null) {
                type = name.getLocalPart().equals("anyType") ? anyType() : new XSDSimpleType();
                type.name = name;
                schema.builtIns.put(name, type);
            }
            return type;
        }
        XSDType type = (XSDType) schema.built.get(declaration);
        if (type == null) {
            // A simpleType declaration becomes an XSDSimpleType, which fillType leaves with only
            // its name.
            type = declaration.getLocalName().equals("complexType") ? new XSDComplexType() : new XSDSimpleType();
            type.name = name;
            schema.built.put(declaration, type);
            fillType(schema, type, declaration);
        }
        return type;
    }

    /**
     * @return A complex type whose content is any element.
     */
    private static XSDComplexType anyType() {
        XSDComplexType type = new XSDComplexType();
        XSDAny any = new XSDAny();
        // Namespace part "##any", local part "*" and prefix "*", so the name prints as *:*.
        any.name = new QName("##any", "*", "*");
        type.structure = any;
        return type;
    }

    /**
     * The name of a declaration. Global names, and local ones when qualified,
     * are in the target namespace, with the prefix the schema binds to it.
     */
    private static QName name(Element declaration, boolean global) {
        // The form defaults come from the root of the declaration's own document, so an included
        // document uses its own targetNamespace and elementFormDefault.
        Element root = declaration.getOwnerDocument().getDocumentElement();
        String form = declaration.hasAttribute("form") ? declaration.getAttribute("form") : root.getAttribute("elementFormDefault");
        String uri = "";
        // DOM gives "" for a missing attribute, so unqualified locals, and globals in a schema
        // without targetNamespace, get no namespace. With targetNamespace T bound to t and
        // qualified form, a local title becomes {T}title with prefix t.
        if (global || form.equals("qualified")) {
            uri = root.getAttribute("targetNamespace");
        }
        // With no prefix bound to the namespace, such as a default namespace, the prefix is empty.
        String prefix = uri.equals("") ? null : declaration.lookupPrefix(uri);
        return new QName(uri, declaration.getAttribute("name"), (prefix == null) ? "" : prefix);
    }

    private static void fillElement(XSDSchema schema, XSDElement element, Element declaration, boolean global) {
        element.name = name(declaration, global);
        // A missing attribute reads as "", so only an explicit "true" sets the flag.
        element.abstractElement = declaration.getAttribute("abstract").equals("true");
        if (declaration.hasAttribute("type")) {
            // A type attribute takes precedence, and inline children are not examined.
            element.type = getType(schema, getQName(declaration, declaration.getAttribute("type")));
            return;
        }
        for (Element child : children(declaration)) {
            String kind = child.getLocalName();
            if (kind.equals("complexType") || kind.equals("simpleType")) {
                // Anonymous types have no name and are not put in schema.built, so each filling of
                // their element builds them anew.
                element.type = kind.equals("complexType") ? new XSDComplexType() : new XSDSimpleType();
                fillType(schema, element.type, child);
                return;
            }
        }
        // With neither a type attribute nor an inline type, the element gets xs:anyType.
        element.type = getType(schema, new QName(XS, "anyType"));
    }

    private static void fillType(XSDSchema schema, XSDType type, Element declaration) {
        // Simple types carry nothing beyond their name, so only complex types are filled.
        if (type instanceof XSDComplexType) {
            ((XSDComplexType) type).abstractType = declaration.getAttribute("abstract").equals("true");
            ((XSDComplexType) type).structure = content(schema, declaration);
        }
    }

    /**
     * @return The content of a complex type or derivation: its model group,
     *         complex or simple content, or null if there is none.
     */
    private static XSDStructure content(XSDSchema schema, Element declaration) {
        // The first child that is content wins. Attribute declarations and annotations are passed
        // over.
        for (Element child : children(declaration)) {
            String kind = child.getLocalName();
            if (kind.equals("simpleContent")) {
                return new XSDSimpleContent();
            }
            if (kind.equals("complexContent")) {
                XSDComplexContent content = new XSDComplexContent();
                content.item = derivation(schema, child);
                return content;
            }
            if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice") || kind.equals("group")) {
                return particle(schema, child);
            }
        }
        return null;
    }

    /**
     * An extension resolves its base and keeps its own model group as the added particle. A
     * restriction gets a fresh empty complex base, and its whole content becomes the particle.
     */
    private static XSDExtension derivation(XSDSchema schema, Element complexContent) {
        XSDExtension extension = new XSDExtension();
        for (Element child : children(complexContent)) {
            if (child.getLocalName().equals("extension")) {
                // The base name is resolved with the namespaces in scope at the extension element.
                extension.baseType = getType(schema, getQName(child, child.getAttribute("base")));
            } else if (child.getLocalName().equals("restriction")) {
                extension.baseType = new XSDComplexType();
            } else {
                continue;
            }
            XSDStructure own = content(schema, child);
            if (own != null) {
                extension.extensions.add(own);
            }
        }
        return extension;
    }

    /**
     * @return The structure of an element, wildcard, model group or group
     *         reference, or null for anything else.
     */
    private static XSDStructure particle(XSDSchema schema, Element particle) {
        String kind = particle.getLocalName();
        if (kind.equals("element")) {
            // A ref gives the shared global element. An unknown ref gives null, which modelGroup
            // drops.
            if (particle.hasAttribute("ref")) {
                return getElement(schema, getQName(particle, particle.getAttribute("ref")));
            }
            XSDElement element = new XSDElement();
            // A local element's namespace follows its form attribute or the schema's
            // elementFormDefault.
            fillElement(schema, element, particle, false);
            return element;
        }
        if (kind.equals("any")) {
            XSDAny any = new XSDAny();
            // The namespace attribute is kept as written, for example "##other", as the name's
            // namespace part.
            any.name = new QName(particle.hasAttribute("namespace") ? particle.getAttribute("namespace") : "##any", "*", "*");
            return any;
        }
        if (kind.equals("group")) {
            // An unresolved group reference gives null.
            Element declaration = schema.groupDeclarations.get(getQName(particle, particle.getAttribute("ref")));
            if (declaration == null) {
                return null;
            }
            // A group met again, or recursively while its items are being built, returns the one
            // object already registered. Otherwise the first child that is a model group is built,
            // and annotations give null so the loop moves on.
            XSDStructure group = schema.built.get(declaration);
            for (Iterator<Element> children = children(declaration).iterator(); group == null && children.hasNext();) {
                group = modelGroup(schema, children.next(), declaration);
            }
            return group;
        }
        // An inline model group is registered under its own element. Any other kind gives null
        // here.
        return modelGroup(schema, particle, particle);
    }

    /**
     * Builds a sequence, all or choice; it is registered under the given
     * declaration before its items are built.
     */
    private static XSDStructure modelGroup(XSDSchema schema, Element group, Element declaration) {
        List<XSDStructure> items;
        XSDStructure structure;
        if (group.getLocalName().equals("choice")) {
            XSDChoice choice = new XSDChoice();
            items = choice.items;
            structure = choice;
        } else if (group.getLocalName().equals("sequence") || group.getLocalName().equals("all")) {
            XSDSequence sequence = new XSDSequence();
            items = sequence.items;
            structure = sequence;
        } else {
            return null;
        }
        // Registering before the items are built lets a recursive group reference inside them find
        // this object.
        schema.built.put(declaration, structure);
        for (Element child : children(group)) {
            XSDStructure item = particle(schema, child);
            // Null items, from unresolved references or unsupported kinds, are left out of the
            // list.
            if (item != null) {
                items.add(item);
            }
        }
        return structure;
    }

    /**
     * @return The schema-namespace child elements, in order.
     */
    private static List<Element> children(Element parent) {
        // Text, comments and elements from other namespaces are excluded.
        List<Element> children = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && XS.equals(child.getNamespaceURI())) {
                children.add((Element) child);
            }
        }
        return children;
    }
}
