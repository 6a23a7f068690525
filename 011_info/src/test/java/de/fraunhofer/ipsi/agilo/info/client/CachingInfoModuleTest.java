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

import org.junit.Test;

/**
 * A client's CachingInfoModule asks the server started from the configuration shipped in
 * 001_de/conf, on free ports and without the Echo and ShutdownModule modules.
 */
public class CachingInfoModuleTest {

    static class InfoClient extends BasicClient {
        final CachingInfoModule info = new CachingInfoModule();

        protected void registerPlugins() {
            registerPlugin(IInfoModule.PLUGIN_NAME, info);
        }

        void start() {
            startClient();
        }
    }

    @Test
    public void clientGetsPropertiesOfServerModule() throws Exception {
        int port = freePort();
        int webPort = freePort();
        Path dir = Files.createTempDirectory("server");
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
            "modules/client-registry.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        Files.write(dir.resolve("modules/connection-handler.xml"), read(new File(conf, "modules/connection-handler.xml"))
            .replace("4711", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        // Echo would send the request back, where it could be taken for the response; 014_shutdown,
        // whose tests use this module, is not on the classpath
        Files.write(dir.resolve("modules.xml"), read(new File(conf, "modules.xml"))
            .replaceAll("<module name=\"(Echo|ShutdownModule)\"[^>]*>", "").replace(">8080<", ">" + webPort + "<")
            .getBytes(StandardCharsets.UTF_8));
        Server server = new Server();
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
        System.setProperty("fenvenix.server.name", "127.0.0.1");
        System.setProperty("fenvenix.server.port", String.valueOf(port));
        InfoClient client = new InfoClient();
        try {
            client.start();
            for (int i = 0; i < 100 && !client.info.isStarted(); i++) {
                Thread.sleep(50);
            }
            assertTrue(client.info.isStarted());
            String url = (String) client.info.getProperties("WebServer").get("url");
            assertTrue(url, url.endsWith(":" + webPort + "/"));
            try {
                client.info.getProperties("NoSuchModule");
                fail();
            } catch (NoSuchServerModuleException e) {
                assertEquals("No module registered on server: NoSuchModule", e.getMessage());
            }
        } finally {
            Main.shutdownLifeCycle(client);
            Main.shutdownLifeCycle(server);
        }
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
