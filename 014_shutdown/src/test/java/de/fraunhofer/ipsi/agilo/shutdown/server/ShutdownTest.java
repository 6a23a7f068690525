/*
 * Runs the server in a child JVM so that shutdowns which end a process can be seen through exit
 * codes and captured output. @Before writes a patched configuration into a temp directory, starts
 * the server with java and polls its log until the startup text appears; @After kills the child
 * process. The tests run the Shutdown tool against the live port and against one where nothing
 * listens, and run StoppedClient, whose process must end with code 0 through the server's stop
 * request, not its own exit(3).
 */
package de.fraunhofer.ipsi.agilo.shutdown.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.client.main.BasicClient;
import de.fraunhofer.ipsi.agilo.shutdown.client.ShutdownPlugin;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopAction;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopClientsRequest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server, started in a child JVM from the configuration shipped in 001_de/conf (on free
 * ports), and the clients that stop it or are stopped by it. Only StopAction.STOP is ever sent:
 * SHUTDOWN and REBOOT run the OS shutdown command.
 */
public class ShutdownTest {

    /** A client with the ShutdownPlugin that asks the server to stop all clients, itself included. */
    public static class StoppedClient extends BasicClient {
        private final ShutdownPlugin plugin = new ShutdownPlugin();

        protected void registerPlugins() {
            registerPlugin(ShutdownPlugin.PLUGIN_NAME, plugin);
        }

        public static void main(String[] args) throws Exception {
            StoppedClient client = new StoppedClient();
            client.startClient();
            // Waits up to five seconds for the plugin to start, then 200 ms more before sending
            // the request.
            for (int i = 0; i < 100 && !client.plugin.isStarted(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            client.getConnection().sendMessage(new StopClientsRequest(null, "ALL", StopAction.STOP));
            // If the stop request does not end this JVM within ten seconds, exit code 3 makes the
            // test's exit-value check fail.
            Thread.sleep(10000);
            System.exit(3);
        }
    }

    private int port;
    private Process server;
    private Path serverOutput;

    @Before
    public void startServer() throws Exception {
        port = freePort();
        Path dir = Files.createTempDirectory("server");
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
            "modules/client-registry.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        Files.write(dir.resolve("modules/connection-handler.xml"), read(new File(conf, "modules/connection-handler.xml"))
            .replace("4711", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        // ShutdownModule stays in here; only the tray icon and statistics monitor are removed, and
        // the web server also gets a free port.
        Files.write(dir.resolve("modules.xml"), read(new File(conf, "modules.xml"))
            .replaceAll("<module name=\"(TrayIcon|StatisticsMonitor)\"[^>]*>", "")
            .replace(">8080<", ">" + freePort() + "<").replace("../htdocs", dir.resolve("htdocs").toString())
            .replace("../webapps/", dir.resolve("webapps").toString()).getBytes(StandardCharsets.UTF_8));
        // Server output, with stderr merged, goes to this file; it is read both to detect startup
        // and to check messages after the stop.
        serverOutput = dir.resolve("server.log");
        server = java(serverOutput, "de.fraunhofer.ipsi.agilo.server.main.Server",
            "fenvenix.server.properties=" + dir.resolve("server.xml"));
        // Up to 200 polls of 100 ms, about 20 seconds; the failing assertion shows the log as its
        // message.
        for (int i = 0; i < 200 && !read(serverOutput.toFile()).contains("Heureka"); i++) {
            Thread.sleep(100);
        }
        assertTrue(read(serverOutput.toFile()), read(serverOutput.toFile()).contains("Heureka"));
    }

    @After
    public void stopServer() {
        // Kills the child in case a test left the server running.
        server.destroyForcibly();
    }

    @Test
    public void shutdownToolStopsServer() throws Exception {
        Path output = Files.createTempFile("shutdown", ".log");
        Process shutdown = java(output, Shutdown.class.getName(), "127.0.0.1", String.valueOf(port));
        assertTrue(shutdown.waitFor(30, TimeUnit.SECONDS));
        // The child's output is the failure message, so a wrong exit code shows what the tool
        // printed.
        assertEquals(read(output.toFile()), 0, shutdown.exitValue());
        // The server JVM must then exit by itself with code 0, and its log must show that it got
        // the stop message.
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read(serverOutput.toFile()), 0, server.exitValue());
        assertTrue(read(serverOutput.toFile()).contains("StopServerMessage received"));
    }

    @Test
    public void shutdownToolFailsWhereNoServerListens() throws Exception {
        Path output = Files.createTempFile("shutdown", ".log");
        // A fresh free port, where nothing listens, must make the tool exit with code 1.
        Process shutdown = java(output, Shutdown.class.getName(), "127.0.0.1", String.valueOf(freePort()));
        assertTrue(shutdown.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read(output.toFile()), 1, shutdown.exitValue());
    }

    @Test
    public void stopClientsRequestStopsClient() throws Exception {
        Path output = Files.createTempFile("client", ".log");
        // The -D arguments become JVM options of the child; this is how the client finds the
        // server.
        Process client = java(output, StoppedClient.class.getName(), "-Dfenvenix.server.name=127.0.0.1",
            "-Dfenvenix.server.port=" + port);
        assertTrue(client.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read(output.toFile()), 0, client.exitValue());
        // Exit code 0 together with the logged StopAction shows the server's request ended the
        // client, not the fallback exit(3).
        assertTrue(read(output.toFile()).contains("StopAction received"));
    }

    /** Starts a class of the test classpath in a child JVM; arguments starting with -D go to the JVM. */
    private static Process java(Path output, String mainClass, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>();
        // Same java executable and classpath as the test JVM, so the child can load the test
        // classes.
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // -D options must come before the main class to count as JVM options; after it they would
        // be program arguments.
        for (String arg : args) {
            if (arg.startsWith("-D")) {
                command.add(arg);
            }
        }
        command.add(mainClass);
        for (String arg : args) {
            if (!arg.startsWith("-D")) {
                command.add(arg);
            }
        }
        // Stdout and stderr both go to the output file, which callers read in their assertions.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
    }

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
