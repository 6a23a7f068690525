/*
 * Copies the two sample files into a temporary folder, starts TestClient in a child JVM with that
 * folder as working directory, and checks the output file it writes and its console log.
 */
package de.fraunhofer.ipsi.bridges.xquery.xerxes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TestClient in its own working directory, holding the shipped SimpleTest.xsd and SimpleTest.xml.
 */
public class TestClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheValidatedDocument() throws Exception {
        for (String name : new String[] { "SimpleTest.xsd", "SimpleTest.xml" }) {
            Files.copy(new File("testclient", name).toPath(), new File(folder.getRoot(), name).toPath());
        }
        // Uses the same java executable and class path as the test JVM, so TestClient loads the
        // classes under test; stderr is merged into stdout.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TestClient.class.getName())
                .directory(folder.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe buffer while
        // the test waits.
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        String out = new String(Files.readAllBytes(new File(folder.getRoot(), "TestClientOut.xml").toPath()), StandardCharsets.UTF_8);
        // the schema's default attribute shows that the tree was validated
        assertTrue(out + log, out.contains("<person id=\"p1\" status=\"active\"><name>Ada</name><age>36</age></person>"));
        // The merged log must contain no [Error] lines, so reported errors fail the test even when
        // the output looks right.
        assertFalse(log, log.contains("[Error]"));
    }
}
