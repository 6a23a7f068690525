/*
 * Runs MapGenerator.main on an XML schema and checks the Java source it writes. The arguments are,
 * in order, the schema path, the output root, the package, the map class name and the constants
 * interface name, and the files land in the package's folder under the output root. Each test
 * reads the generated files back as text and compares fragments of them.
 */
package org.ralsatia.dommap.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both tests write into a fresh temporary folder, so a run never sees files left over from an
 * earlier run.
 */
public class MapGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void generatesConstantsAndMap() throws Exception {
        // The schema is loaded from the test classpath and turned into a file path, because the
        // generator is given a path and not a stream.
        String schema = new File(getClass().getResource("/order.xsd").toURI()).getPath();
        MapGenerator.main(new String[] {schema, folder.getRoot().getPath(), "gen.order", "OrderMap", "OrderTypes"});

        // The package "gen.order" becomes the folder "gen/order" under the output root.
        File dir = new File(folder.getRoot(), "gen/order");
        String types = new String(Files.readAllBytes(new File(dir, "OrderTypes.java").toPath()));
        String map = new String(Files.readAllBytes(new File(dir, "OrderMap.java").toPath()));
        assertTrue(types, types.contains("package gen.order;"));
        // The constants are expected to be numbered from zero in the order the schema's elements
        // are met, with a local element such as name getting its parent's name as a prefix
        // (ORDER_NAME, ITEM_NAME). The platform line separator is turned into "\n" so the
        // comparison holds on any system.
        assertEquals("public interface OrderTypes {\n    public static final int ORDER = 0;\n"
                + "    public static final int ORDER_NAME = 1;\n    public static final int ITEM = 2;\n"
                + "    public static final int ITEM_NAME = 3;\n    public static final int PRICE = 4;\n"
                + "    public static final int NOTE = 5;\n}\n",
                types.substring(types.indexOf("public interface")).replace(System.lineSeparator(), "\n"));
        assertTrue(map, map.contains("class OrderMap extends MappedDocument implements OrderTypes {"));
        // Each element is registered with its constant, namespace, local name and the constants of
        // its allowed children, where DATACONTENT and XMLCONTENT stand for text and mixed content.
        // NOTE's extra arrays register the xsi:type attribute. The compared slice runs from the
        // first registerType to the end of the enclosing method body.
        assertEquals("        registerType (ORDER, \"urn:o\", \"order\", new int[] {ORDER_NAME, ITEM});\n"
                + "        registerType (ORDER_NAME, \"urn:o\", \"name\", new int[] {DATACONTENT});\n"
                + "        registerType (ITEM, \"urn:o\", \"item\", new int[] {ITEM_NAME, PRICE, XMLCONTENT});\n"
                + "        registerType (ITEM_NAME, \"urn:o\", \"name\", new int[] {DATACONTENT});\n"
                + "        registerType (PRICE, \"urn:o\", \"price\", new int[] {DATACONTENT});\n"
                + "        registerType (NOTE, \"urn:o\", \"note\", new int[] {DATACONTENT}, new String[] {\"xsi:type\"}, new int[] {DATACONTENT});\n"
                + "        initialise (initialContext);\n",
                map.substring(map.indexOf("        registerType"), map.indexOf("    }\n}")).replace(System.lineSeparator(), "\n"));
    }

    @Test
    public void recursiveTypeRefersToItself() throws Exception {
        // The schema is written inline so the recursion is visible: the complex type node holds a
        // label and an optional element that is again of type node.
        File schema = folder.newFile("tree.xsd");
        Files.write(schema.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:t' targetNamespace='urn:t'"
                + " elementFormDefault='qualified'><xs:element name='tree' type='t:node'/><xs:complexType name='node'><xs:sequence>"
                + "<xs:element name='label' type='xs:string'/><xs:element name='node' type='t:node' minOccurs='0'/>"
                + "</xs:sequence></xs:complexType></xs:schema>").getBytes("UTF-8"));
        MapGenerator.main(new String[] {schema.getPath(), folder.getRoot().getPath(), "gen", "TreeMap", "TreeTypes"});

        String map = new String(Files.readAllBytes(new File(folder.getRoot(), "gen/TreeMap.java").toPath()));
        // The nested node element is expected to reuse the NODE constant in its own child list
        // instead of getting a new constant.
        assertTrue(map, map.contains("registerType (NODE, \"urn:t\", \"node\", new int[] {NODE_LABEL, NODE});"));
    }
}
