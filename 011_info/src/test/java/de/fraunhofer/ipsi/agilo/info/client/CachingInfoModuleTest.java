/*
 * Starts a real server in this JVM from a temporary copy of the shipped configuration, with free
 * ports patched in and some modules removed, then connects a client that carries a
 * CachingInfoModule. @Before writes the configuration and starts the server. The test sets the
 * system properties the client uses to find the server, and @After shuts the server down and
 * removes those and the web server properties so later tests start clean.
 */
package de.fraunhofer.ipsi.agilo.info.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.agilo.client.main.BasicClient;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.server.main.Server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Clients of the server started from the configuration shipped in 001_de/conf, on free ports and
 * without the ShutdownModule module: a CachingInfoModule asks it.
 */
public class CachingInfoModuleTest {

    /**
     * Client whose plugin is the caching info module; start returns only once that module reports
     * started.
     */
    static class InfoClient extends BasicClient {
        final CachingInfoModule info = new CachingInfoModule();

        protected void registerPlugins() {
            registerPlugin(IInfoModule.PLUGIN_NAME, info);
        }

        void start() throws Exception {
            startClient();
            // Up to 100 polls of 50 ms, about five seconds, before the assertion fails.
            for (int i = 0; i < 100 && !info.isStarted(); i++) {
                Thread.sleep(50);
            }
            assertTrue(info.isStarted());
        }
    }

    private int port;
    private int webPort;
    private Server server;

    @Before
    public void startServer() throws Exception {
        // One free port for the message connection and one for the web server.
        port = freePort();
        webPort = freePort();
        Path dir = Files.createTempDirectory("server");
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
            "modules/client-registry.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        // The shipped connection handler uses 4711; the test's port replaces it so it cannot clash
        // with a server already running.
        Files.write(dir.resolve("modules/connection-handler.xml"), read(new File(conf, "modules/connection-handler.xml"))
            .replace("4711", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        // 014_shutdown, whose tests use this module, is not on the classpath
        Files.write(dir.resolve("modules.xml"), read(new File(conf, "modules.xml"))
            .replaceAll("<module name=\"(ShutdownModule|TrayIcon|StatisticsMonitor)\"[^>]*>", "").replace(">8080<", ">" + webPort + "<")
            .replace("../htdocs", "../001_de/htdocs").replace("../webapps/", dir.resolve("webapps").toString())
            .getBytes(StandardCharsets.UTF_8));
        server = new Server();
        // Arguments are name=value assignments; this one points the server at the patched
        // server.xml in the temp directory.
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
    }

    @After
    public void stopServer() {
        Main.shutdownLifeCycle(server);
        // Removed so a later test's client or server does not pick up this run's hosts and ports.
        for (String key : new String[] {"fenvenix.server.name", "fenvenix.server.port", "fenvenix.webserver.name",
            "fenvenix.webserver.port"}) {
            System.getProperties().remove(key);
        }
    }

    @Test
    public void clientGetsPropertiesOfServerModule() throws Exception {
        // The client finds the server through these properties, so they must be set before the
        // client starts.
        System.setProperty("fenvenix.server.name", "127.0.0.1");
        System.setProperty("fenvenix.server.port", String.valueOf(port));
        InfoClient client = new InfoClient();
        try {
            client.start();
            // The WebServer module's url must end with the patched web port, which shows the
            // edited modules.xml was used.
            String url = (String) client.info.getProperties("WebServer").get("url");
            assertTrue(url, url.endsWith(":" + webPort + "/"));
            try {
                // An unknown module name must raise NoSuchServerModuleException with the server's
                // message.
                client.info.getProperties("NoSuchModule");
                fail();
            } catch (NoSuchServerModuleException e) {
                assertEquals("No module registered on server: NoSuchModule", e.getMessage());
            }
        } finally {
            // Shut down in finally so a failed assertion does not leave the client connected when
            // @After stops the server.
            Main.shutdownLifeCycle(client);
        }
    }

    /**
     * Binding port 0 lets the OS pick an unused port; the socket is closed so the server can bind
     * it.
     */
    private static int freePort() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        return port;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
