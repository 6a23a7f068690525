/*
 * Loads an XML Schema from a URL, resolves a root element or type by qualified name, and prints
 * every slash-separated path of prefixed element names reachable from it. main reads option/value
 * pairs, and getClosed turns the semicolon list into QNames. showPaths prints one path step and
 * decides whether to descend, while showAllPaths walks complex types, sequences, choices,
 * wildcards and extensions, calling back into showPaths for each element. The closed collection is
 * shared down each branch, so an element name already expanded higher up is printed again but not
 * re-expanded.
 */
package org.ixnoza.util;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.ixnoza.XSDAny;
import org.ixnoza.XSDChoice;
import org.ixnoza.XSDComplexContent;
import org.ixnoza.XSDComplexType;
import org.ixnoza.XSDElement;
import org.ixnoza.XSDExtension;
import org.ixnoza.XSDLoader;
import org.ixnoza.XSDSchema;
import org.ixnoza.XSDSequence;
import org.ixnoza.XSDStructure;
import org.ixnoza.XSDType;

/**
 * XPath Lister.  This utility program quickly lists all possible paths
 * for elements of an arbitrary XML Schema.
 */
public class XPaths {


    /**
     * @param arguments
     *             Command-line options, given as option/value pairs.
     *
     * @throws Exception
     *             Invalid schema URL or invalid root QName.
     */
    public static void main(String[] arguments) throws Exception {
        // Both -schema and -root need a value, so fewer than four tokens can never supply them.
        if (arguments.length < 4) {
            System.err.println("Command line: ");
            System.err.println("   java -classpath ixnoza.jar org.ixnoza.util.XPaths -schema <schema-url> -root <root-element/type> -closed <closed-elements> -levels <max-levels>");
            System.err.println("Example: ");
            System.err.println("   java -classpath ixnoza.jar org.ixnoza.util.XPaths -schema file:PStruct.xsd -root ps:pstruct -closed ps:receiver;ps:sender;ps:interactionKey -levels 3");
            System.err.println("Options may be given in any order");
            System.err.println("Without a -closed option, no elements are closed");
            System.err.println("Without a -levels option, there is no limit to the depth of paths");
            System.exit(1);
        }

        // Initialize command-line options.
        XSDSchema schema = null;
        String rootName = null;
        String closedNames = null;
        List<QName> closed = new LinkedList<QName>();
        // Without -levels this large default acts as no practical depth limit.
        int levels = 10000;

        // Process incoming command-line arguments.
        for (int index = 0; index < arguments.length; index += 2) {
            if (arguments[index].equals("-schema")) {
                schema = XSDLoader.loadSchema(new URL(arguments[index + 1]));
            }
            if (arguments[index].equals("-closed")) {
                closedNames = arguments[index + 1];
            }
            if (arguments[index].equals("-root")) {
                rootName = arguments[index + 1];
            }
            if (arguments[index].equals("-levels")) {
                levels = Integer.parseInt(arguments[index + 1]);
            }
        }
        if (schema == null || rootName == null) {
            System.err.println("Must specify both schema and root options.");
            System.err.println("Run with no options to get full command line.");
            System.exit(1);
        }

        // Get the root element, if any.
        QName rootNode = XSDLoader.getQName(schema.getDOMNode(), rootName);
        // A null result means no element of that name is declared, and the name is then looked up
        // as a type below.
        XSDElement rootElement = XSDLoader.getElement(schema, rootNode);

        // Get elements to be closed, if any.
        if (closedNames != null) {
            closed = getClosed(schema.getDOMNode(), closedNames);
        }

        //
        // Write out the paths, from the root element or else the root type.
        //
        if (rootElement != null) {
            showPaths(rootElement, "", closed, levels);

        } else {
            // Starting from a type with an empty path prints the type's child elements as the
            // top-level steps, with no step for the type itself.
            showAllPaths(XSDLoader.getType(schema, rootNode), "", closed, levels);
        }

    }

    /**
     * Splits the list at each semicolon, so "ps:receiver;ps:sender" yields two QNames; any name
     * that getQName resolves to null is dropped rather than failing.
     */
    private static List<QName> getClosed(Element document, String encoding) {
        List<QName> closed = new LinkedList<QName>();

        if (encoding == null) {
            encoding = "none";
        }

        while (encoding.indexOf(";") > 0) {
            QName item = XSDLoader.getQName(document, encoding.substring(0, encoding.indexOf(";")));
            if (item != null) {
                closed.add(item);
            }
            encoding = encoding.substring(encoding.indexOf(";") + 1);
        }

        QName item = XSDLoader.getQName(document, encoding);
        if (item != null) {
            closed.add(item);
        }

        return closed;
    }

    private static void showPaths(XSDElement element, String current, Collection<QName> closed, int levels) {
        showPaths(element.getName(), element.getType(), current, closed, levels);
    }

    private static void showPaths(QName name, XSDType type, String current, Collection<QName> closed, int levels) {
        // Create the new path.
        current += ("/" + name.getPrefix() + ":" + name.getLocalPart());
        System.out.println(current);

        // Check for completion.
        if (closed.contains(name) || levels < 1) {
            return;
        }

        // Mark this element closed, for recursion.
        levels--;
        // Marking the name here stops recursive definitions: a descendant with the same QName is
        // printed once and then stops.
        closed.add(name);

        // If there is a complex type, follow it.
        if (type != null) {
            // Elements whose type is null or not complex print as leaves.
            if (type instanceof XSDComplexType) {
                showAllPaths(type, current, closed, levels);
            }
        }
    }

    private static void showAllPaths(XSDStructure structure, String current, Collection<QName> closed, int levels) {

        if (structure instanceof XSDComplexType) {
            showAllPaths(((XSDComplexType) structure).getStructure(), current, closed, levels);
            return;
        }

        // Element.
        if (structure instanceof XSDElement) {
            showPaths((XSDElement) structure, current, closed, levels);
            return;
        }

        // Wildcard.
        if (structure instanceof XSDAny) {
            // The wildcard supplies its own name and is also passed as the type, so it is expanded
            // only if it is an XSDComplexType as well.
            showPaths(((XSDAny) structure).getName(), (XSDAny) structure, current, closed, levels);
            return;
        }

        // Sequence.
        if (structure instanceof XSDSequence) {
            for (XSDStructure item : ((XSDSequence) structure).getItems()) {
                // Each item gets its own copy of closed, so names marked while expanding one
                // sibling do not block another sibling; only ancestors' names carry down.
                showAllPaths(item, current, new LinkedList<QName>(closed), levels);
            }
            return;
        }

        // Choice.
        if (structure instanceof XSDChoice) {
            for (XSDStructure item : ((XSDChoice) structure).getItems()) {
                showAllPaths(item, current, new LinkedList<QName>(closed), levels);
            }
            return;
        }

        //
        // Extension.
        //
        if (structure instanceof XSDComplexContent) {
            // The extension is routed back through this method so the XSDExtension branch below
            // handles it.
            showAllPaths((XSDExtension) ((XSDComplexContent) structure).getItem(), current, closed, levels);

        } else if (structure instanceof XSDExtension) {
            XSDType baseType = ((XSDExtension) structure).getBaseType();
            // Base type content is listed before the extension's own items, and is followed only
            // when the base type is a structure.
            if (baseType instanceof XSDStructure) {
                showAllPaths(baseType, current, new LinkedList<QName>(closed), levels);
            }
            for (XSDStructure item : ((XSDExtension) structure).getExtensions()) {
                showAllPaths(item, current, new LinkedList<QName>(closed), levels);
            }
            return;
        }

    }
}
