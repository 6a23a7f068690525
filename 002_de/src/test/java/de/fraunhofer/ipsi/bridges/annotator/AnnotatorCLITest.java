/*
 * Runs the annotator's command line on a test XML document and schema, then checks the written
 * PDOM file for type annotations on elements and attributes.
 */
package de.fraunhofer.ipsi.bridges.annotator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotatorCLITest {

    private static final String DIR = "src/test/resources/de/fraunhofer/ipsi/ipsixq/util/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void annotatesAValidDocumentIntoANewPdom() throws Exception {
        File target = new File(folder.getRoot(), "t.pdom");
        AnnotatorCLI.main(new String[] { "f", DIR + "t.xml", "p", target.getPath(), "s", DIR + "s.xsd" });
        String pdom = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
        // Types appear as {namespace}localname: xqa:type on the element n, and xqa:attributeTypes
        // listing name=type pairs for attributes such as at.
        assertTrue(pdom, pdom.contains("<n xqa:type=\"{http://www.w3.org/2001/XMLSchema}integer\">1</n>"));
        assertTrue(pdom, pdom.contains("xqa:attributeTypes=\"at={http://www.w3.org/2001/XMLSchema}date\""));
    }
}
