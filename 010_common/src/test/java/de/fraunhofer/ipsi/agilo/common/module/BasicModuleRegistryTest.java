/*
 * Tests BasicModuleRegistry with module definitions parsed from the modules.xml and failing.xml
 * test resources. The first test records listener events to check the order of registration, start
 * and shutdown. It also checks that the lazy module is not started and how properties are merged.
 * The second test checks that a module whose startup throws is logged and reported. A daemon
 * thread closes any modal dialog so the test does not block on one.
 */
package de.fraunhofer.ipsi.agilo.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.logging.ILogListener;
import de.fraunhofer.ipsi.agilo.common.logging.LogEvent;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

import org.junit.Test;

public class BasicModuleRegistryTest {

    /**
     * This module loads its configuration on startup, so the file's properties merge into the
     * inline ones.
     */
    public static class RecordingModule extends AbstractFenvenixModule {
        protected void doStartup() throws Exception {
            loadConfiguration();
        }
    }

    /**
     * Startup throws so the registry's failure path runs, and the test expects this exception as
     * the cause.
     */
    public static class FailingModule extends AbstractFenvenixModule {
        protected void doStartup() throws Exception {
            throw new IllegalStateException("no database");
        }
    }

    /**
     * Each callback is recorded as a string, so the whole sequence can be compared at once.
     */
    static class Recorder implements IModuleRegistrationListener {
        final List events = new ArrayList();

        public void moduleRegistered(String name, IFenvenixModule module) {
            events.add("registered " + name);
        }
        public void moduleDeregistered(String name, IFenvenixModule module) {
            events.add("deregistered " + name);
        }
        public void moduleStarting(String name, IFenvenixModule module) {
            events.add("starting " + name);
        }
        public void moduleStarted(String name, IFenvenixModule module) {
            events.add("started " + name);
        }
        public void moduleStopping(String name, IFenvenixModule module) {
            events.add("stopping " + name);
        }
        public void moduleStopped(String name, IFenvenixModule module) {
            events.add("stopped " + name);
        }
    }

    /**
     * This is the folder of modules.xml on the test classpath, used as the base directory and to
     * find both definition files.
     */
    private static String resourceDir() throws Exception {
        return new File(BasicModuleRegistryTest.class.getResource("/module-config/modules.xml").toURI())
                .getParent();
    }

    @Test
    public void modulesFromXMLAreRegisteredStartedAndStoppedInOrder() throws Exception {
        // The property is set only while parsing and cleared in finally, so later tests do not see
        // it.
        System.setProperty("fenvenix.baseDir", resourceDir());
        Vector definitions;
        try {
            definitions = ModuleXMLParser.parseModuleDefinitions(new File(resourceDir(), "modules.xml").toURI().toString());
        } finally {
            System.clearProperty("fenvenix.baseDir");
        }
        BasicModuleRegistry registry = new BasicModuleRegistry();
        Recorder recorder = new Recorder();
        registry.addModuleRegistrationListener(recorder);
        registry.registerModules(definitions);

        // Each module is started right after it is registered and before the next one. Lazy is
        // registered only.
        assertEquals(Arrays.asList(new String[] {
                "registered First", "starting First", "started First",
                "registered Second", "starting Second", "started Second",
                "registered Lazy" }), recorder.events);
        assertEquals(Arrays.asList(new String[] { "First", "Second", "Lazy" }), registry.getModuleNames());
        assertFalse(registry.lookup("Lazy").isStarted());
        // inline properties are trimmed; the configuration file overrides them, but not
        // with the properties of its nested elements
        IFenvenixModule first = registry.lookup("First");
        assertEquals("red", first.getProperties().getProperty("color"));
        assertEquals("2", first.getProperties().getProperty("size"));

        recorder.events.clear();
        // Shutdown runs in reverse registration order. Lazy was never started, so it is only
        // deregistered.
        registry.shutdownAllModules(true);
        assertEquals(Arrays.asList(new String[] {
                "deregistered Lazy",
                "stopping Second", "stopped Second", "deregistered Second",
                "stopping First", "stopped First", "deregistered First" }), recorder.events);
        assertTrue(registry.getModuleNames().isEmpty());
        assertFalse(first.isStarted());
    }

    @Test
    public void fatalStartFailureIsReported() throws Exception {
        final List errors = new ArrayList();
        LogFactory.addLogListener(new ILogListener() {
            public void logged(LogEvent event) {
                if (event.getLevel().equals("ERROR")) {
                    errors.add(event.getMessage());
                }
            }
        });
        // with a display the error handler shows a modal dialog: close it
        Thread closer = new Thread() {
            public void run() {
                while (true) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                            windows[i].dispose();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // As a daemon, the closer cannot keep the JVM running even if the interrupt does not stop
        // it.
        closer.setDaemon(true);
        closer.start();
        BasicModuleRegistry registry = new BasicModuleRegistry();
        boolean thrown = false;
        try {
            // With a display this throws StartFailedException. Without one it only logs, and the
            // assertions after the try accept either outcome.
            registry.registerModules(ModuleXMLParser.parseModuleDefinitions(
                    new File(resourceDir(), "failing.xml").toURI().toString()));
        } catch (StartFailedException e) {
            // with a display the user was told and the startup ends
            thrown = true;
            assertTrue(e.getCause() instanceof IllegalStateException);
        } finally {
            closer.interrupt();
        }
        assertTrue(errors.contains("Module Broken could not be started"));
        assertTrue(thrown || errors.contains("No UI available - no possibility to notify end user"));
        // The failed module stays registered, so the lookup still finds it, but it is not started.
        assertFalse(registry.lookup("Broken").isStarted());
    }
}
