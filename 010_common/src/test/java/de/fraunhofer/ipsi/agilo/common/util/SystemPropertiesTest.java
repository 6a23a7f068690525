/*
 * Runs the server's property start-up steps against the test resources. The command line is parsed
 * first, server.xml is loaded from the base directory, and the parsed values are then set over it
 * before references are expanded. The test then checks the typed getters, resolution of a relative
 * URL against the base directory, and the results for missing files.
 */
package de.fraunhofer.ipsi.agilo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class SystemPropertiesTest {

    /** The steps of the server start: command line, server.xml in the base dir, expansion. */
    @Test
    public void serverPropertiesAreLoadedFromBaseDirOverriddenAndExpanded() throws Exception {
        // The base directory is the folder that holds the test resource module-config/server.xml.
        String baseDir = new File(getClass().getResource("/module-config/server.xml").toURI()).getParent();
        // Three command-line forms: -D prefix, -- prefix and a bare name, which the boolean check
        // below reads as true.
        Properties cmdLine = CommandLineParser.parseProperties(new String[] {
                "-Dtest.server.home=/opt/server", "--test.server.name=fromCmdLine", "test.server.debug" });
        System.setProperty("fenvenix.baseDir", baseDir);
        try {
            assertTrue(SystemProperties.loadProperties("server.xml"));
            // Set after loading, so command-line values win over server.xml, as the
            // test.server.name check shows.
            CommandLineParser.setAsSystemProperties(cmdLine);
            SystemProperties.expandProperties(System.getProperties());

            assertEquals("/opt/server/logs", System.getProperty("test.server.logDir"));
            assertEquals("fromCmdLine", System.getProperty("test.server.name"));
            assertEquals(4711, SystemProperties.getIntProperty("test.server.port", 0));
            assertTrue(SystemProperties.getBooleanProperty("test.server.debug", false));
            assertEquals(new File(baseDir, "modules.xml").toURI().toString(), URLHelper.getURL("modules.xml"));
        } finally {
            // Cleared in finally so the base directory does not leak into other tests in this JVM.
            System.clearProperty("fenvenix.baseDir");
        }
        // A file that cannot be found gives false from loadProperties and null from
        // loadNewProperties.
        assertFalse(SystemProperties.loadProperties("missing.xml"));
        assertNull(SystemProperties.loadNewProperties("missing.properties"));
    }
}
