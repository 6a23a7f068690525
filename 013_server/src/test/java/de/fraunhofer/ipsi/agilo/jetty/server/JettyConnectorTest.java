/*
 * Starts the server in this JVM from a patched copy of the shipped configuration and checks that
 * its WebServer module serves a file from a temporary document root. After shutdown the module
 * must report stopped and the port must refuse requests. copy writes a configuration file into the
 * temp directory with every occurrence of one string replaced; freePort supplies the ports written
 * into the copies.
 */
package de.fraunhofer.ipsi.agilo.jetty.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The server started from 001_de/conf serves a file through its WebServer module.
 */
public class JettyConnectorTest {

    /**
     * Binding port 0 lets the OS choose an unused port; the socket is closed in finally so the
     * server can take the port.
     */
    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    private static void copy(File conf, Path dir, String name, String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(new File(conf, name).toPath()), StandardCharsets.UTF_8);
        Files.write(dir.resolve(name), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void servesStaticFileAndStops() throws Exception {
        Path dir = Files.createTempDirectory("server");
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        Files.createDirectories(dir.resolve("htdocs"));
        // One known file in the document root, whose content the request below must return.
        Files.write(dir.resolve("htdocs/hello.txt"), "Hello".getBytes(StandardCharsets.UTF_8));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
                "modules/client-registry.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        // The connection handler gets its own free port instead of 4711, apart from the web port
        // below.
        copy(conf, dir, "modules/connection-handler.xml", "4711", String.valueOf(freePort()));
        int port = freePort();
        // The web port and the htdocs and webapps paths are pointed into the temp directory.
        String modules = new String(Files.readAllBytes(new File(conf, "modules.xml").toPath()), StandardCharsets.UTF_8)
            .replace("8080", String.valueOf(port))
            .replace("../htdocs", dir.resolve("htdocs").toString())
            .replace("../webapps/", dir.resolve("webapps").toString())
            // the shutdown and info modules are tested in their parts
            .replaceAll("<module name=\"(ShutdownModule|InfoModule|TrayIcon|StatisticsMonitor)\"[^>]*/>", "");
        Files.write(dir.resolve("modules.xml"), modules.getBytes(StandardCharsets.UTF_8));

        Server server = new Server();
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
        // Declared outside the try so its state can still be checked after shutdown.
        IWebServer webServer;
        try {
            webServer = (IWebServer) ModuleRegistry.lookup(IWebServer.MODULE_WEBSERVER);
            assertTrue(webServer.isStarted());
            // The full URL ends with the chosen port and a slash, so the file name is appended
            // directly.
            assertTrue(webServer.getFullURL(), webServer.getFullURL().endsWith(":" + port + "/"));
            InputStream in = new URL(webServer.getFullURL() + "hello.txt").openStream();
            try {
                assertEquals("Hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } finally {
            Main.shutdownLifeCycle(server);
        }
        // Once shut down, the module reports stopped and a request to the port must fail with an
        // IOException.
        assertFalse(webServer.isStarted());
        try {
            new URL("http://127.0.0.1:" + port + "/hello.txt").openStream().close();
            fail("still serving");
        } catch (IOException e) {
            // stopped
        }
    }
}
