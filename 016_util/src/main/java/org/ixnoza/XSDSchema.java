package org.ixnoza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A loaded schema, with the schemas it includes and imports.
 */
public class XSDSchema {

    Element node;

    List<XSDElement> elements = new ArrayList<XSDElement>();

    /** Global declarations of this schema and its includes, in document order. */
    List<Element> ownElements = new ArrayList<Element>();

    /** Global declarations of all loaded documents, by name. */
    Map<QName, Element> elementDeclarations = new HashMap<QName, Element>();
    Map<QName, Element> typeDeclarations = new HashMap<QName, Element>();
    Map<QName, Element> groupDeclarations = new HashMap<QName, Element>();

    /** Built components, by declaration, so that recursive schemas give cyclic graphs. */
    Map<Element, XSDStructure> built = new HashMap<Element, XSDStructure>();
    Map<QName, XSDType> builtIns = new HashMap<QName, XSDType>();

    /** The documents already read. */
    Set<String> loaded = new HashSet<String>();

    /**
     * @return The xs:schema element of the loaded document.
     */
    public Element getDOMNode() {
        return node;
    }

    /**
     * @return The global elements of the schema and its includes, in document
     *         order.
     */
    public List<XSDElement> getElements() {
        return elements;
    }
}
