/*
 * Starts the server from a temporary copy of the conf directory, with the modules of other parts
 * cut out of modules.xml. Standard output is captured during startup so the startup message can be
 * checked. The test then checks the registered module names and sends two messages through the
 * message handler, where exactly one bug report is expected. Finally it shuts the server down and
 * checks that it has stopped and that the module registry is empty.
 */
package de.fraunhofer.ipsi.agilo.server.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.debug.SubmitBugReportMessage;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.LogoutACKMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.server.message.IServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Starts the server on the configuration shipped in conf/ (the NIO acceptor lives in 008_ipsi and
 * is tested there).
 */
public class ServerTest {

    @Test
    public void startsOnShippedConfigurationAndShutsDown() throws Exception {
        Path dir = Files.createTempDirectory("server");
        copy(new File("conf").toPath(), dir);
        // the modules of other parts (shutdown, info, web server) are tested there
        Path modules = dir.resolve("modules.xml");
        // (?s) lets . span line breaks, so a module element written over several lines is removed
        // too. The lazy .*? stops at the first "/>" or "</module>" after the name, so both
        // self-closing and full elements go. For example, <module name="InfoModule" class="x"/>
        // disappears entirely.
        Files.write(modules, new String(Files.readAllBytes(modules), StandardCharsets.UTF_8)
            .replaceAll("(?s)<module name=\"(ShutdownModule|InfoModule|WebServer|TrayIcon|StatisticsMonitor)\".*?(/>|</module>)", "")
            .getBytes(StandardCharsets.UTF_8));
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush is on so everything printed reaches the buffer. System.out is restored in the
        // finally block so that a failing start does not leave output redirected for later tests.
        System.setOut(new PrintStream(captured, true));
        Server server = new Server();
        try {
            // The only argument is a key=value pair pointing the server at the copied server.xml,
            // not at the one in conf.
            Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
        } finally {
            System.setOut(out);
        }
        try {
            assertTrue(captured.toString(), captured.toString().contains("Heureka - Server startup finished"));
            List names = ModuleRegistry.getModuleNames();
            assertTrue(names.toString(), names.containsAll(Arrays.asList(new String[] {"MessageHandler",
                "ClientRegistry", "LicenseManager", "RegistrationHandler", "LogoutHandler", "Echo", "Broadcast"})));
            assertFalse(names.contains("StartupFeedback"));

            // The counter is atomic because it is incremented from whichever thread delivers the
            // message. It is read from the test thread.
            final AtomicInteger reports = new AtomicInteger();
            IServerMessageHandler handler = (IServerMessageHandler) ModuleRegistry.lookup("MessageHandler");
            handler.subscribe(new IMessageListener() {
                public void messageReceived(IMessage message) {
                    reports.incrementAndGet();
                }
                public IMessageFilter getMessageFilter() {
                    return new MessageTypeFilter(SubmitBugReportMessage.class);
                }
            });
            // Echo cannot send back a message without connection: one bug report, which Echo
            // cannot send back either, and no report on that report
            handler.handleIncomingMessage(new LogoutACKMessage());
            // a logout of a connection that is gone is no failure
            LogoutMessage logout = new LogoutMessage();
            logout.setConnectionID("reaped");
            handler.handleIncomingMessage(logout);
            // This gives the handler time to work off both messages before counting. A queue
            // length of 0 then shows that nothing is left pending.
            Thread.sleep(500);
            assertEquals(1, reports.get());
            assertEquals(0, handler.getQueueLength());
        } finally {
            // Shutdown runs even when an assertion fails. The two checks after it verify that it
            // stopped the server and emptied the registry.
            Main.shutdownLifeCycle(server);
        }
        assertFalse(Server.isRunning());
        assertTrue(ModuleRegistry.getModuleNames().isEmpty());
    }

    /**
     * Recursive copy. The source must be an existing directory, since listFiles returns null
     * otherwise. Files.copy refuses existing targets, which the fresh temporary directory never
     * has.
     */
    private static void copy(Path from, Path to) throws Exception {
        for (File f : from.toFile().listFiles()) {
            if (f.isDirectory()) {
                Files.createDirectories(to.resolve(f.getName()));
                copy(f.toPath(), to.resolve(f.getName()));
            } else {
                Files.copy(f.toPath(), to.resolve(f.getName()));
            }
        }
    }
}
