/*
 * Runs the XPaths command-line tool against a test schema resource and compares the printed lists
 * of paths. Output is captured by swapping System.out for an in-memory stream. The usage case runs
 * in a child JVM so that its exit status can be checked.
 */
package org.ixnoza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class XPathsTest {

    /**
     * The resource URL, as a string, is what the tool gets as its schema argument.
     */
    private static final String SCHEMA = XPathsTest.class.getResource("/doc.xsd").toString();

    private static String paths(String... options) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Autoflush ensures everything printed has reached the buffer by the time it is read.
        System.setOut(new PrintStream(out, true));
        try {
            // Builds "-schema", the schema, and then the given options in order.
            String[] arguments = new String[options.length + 2];
            arguments[0] = "-schema";
            arguments[1] = SCHEMA;
            System.arraycopy(options, 0, arguments, 2, options.length);
            XPaths.main(arguments);
        } finally {
            // Restored in finally, so a failing run does not leave later tests writing into the
            // buffer.
            System.setOut(saved);
        }
        // Line separators are normalised, so expected strings can use \n on any platform.
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    /** Include, extension (base first), group, choice, wildcard and a recursive element. */
    @Test
    public void listsEveryPath() throws Exception {
        assertEquals("/t:doc\n/t:doc/t:title\n/t:doc/t:section\n/t:doc/t:section/t:title\n"
                + "/t:doc/t:section/t:section\n/t:doc/*:*\n", paths("-root", "t:doc"));
    }

    @Test
    public void closedLevelsAndTypeAsRoot() throws Exception {
        // The expected output shows title and section listed under -closed but not descended into,
        // while the wildcard path remains.
        assertEquals("/t:doc\n/t:doc/t:title\n/t:doc/t:section\n/t:doc/*:*\n",
                paths("-closed", "t:title;t:section", "-root", "t:doc"));
        // With -levels 0, only the root itself is listed.
        assertEquals("/t:doc\n", paths("-root", "t:doc", "-levels", "0"));
        // A type name as the root lists the paths of that type's content.
        assertEquals("/t:title\n", paths("-root", "t:baseType"));
    }

    @Test
    public void missingRootGivesUsage() throws Exception {
        // A separate JVM is needed because the tool exits with status 1 here, which would end the
        // test JVM if run in process.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), XPaths.class.getName(), "-schema", SCHEMA, "-levels", "3")
                .redirectErrorStream(true).start();
        // All output is read before waiting, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.waitFor());
        // The captured output serves as the failure message.
        assertTrue(output, output.contains("Must specify both schema and root options."));
    }
}
