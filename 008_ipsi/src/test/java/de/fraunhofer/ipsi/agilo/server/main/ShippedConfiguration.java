package de.fraunhofer.ipsi.agilo.server.main;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The configuration shipped in 001_de/conf, copied for a server of the tests.
 */
public class ShippedConfiguration {

    public static int freePort() throws IOException {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        return port;
    }

    /**
     * Copies it to a temporary directory, with the NIO acceptor on the given port and without the
     * modules of other parts (shutdown, info, web server, console): they are not on this classpath.
     */
    public static Path copy(int port) throws IOException {
        Path dir = Files.createTempDirectory("server");
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
                "modules/client-registry.xml", "modules.xml", "modules/connection-handler.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        replace(dir.resolve("modules.xml"), "(?s)<module name=\"(ShutdownModule|InfoModule|WebServer|TrayIcon|StatisticsMonitor)\".*?(/>|</module>)", "");
        replace(dir.resolve("modules/connection-handler.xml"), "4711", String.valueOf(port));
        return dir;
    }

    /** Replaces each match of the regular expression in the file */
    public static void replace(Path file, String regex, String replacement) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Files.write(file, text.replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
    }
}
