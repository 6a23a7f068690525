/*
 * Deploys the shipped web application in an embedded Jetty and talks to its HTTP tunnel as a
 * client would: connect returns a connection id, and POSTs to message upload marshalled messages
 * and return pending ones. The first test sends a large Text to the echo module and rebuilds the
 * reply across two polls with the bytes-received and last-received-id headers. The second builds a
 * copy of the web application whose web.xml adds a baseDir context parameter and checks that the
 * modules are loaded from there. Both clear the fenvenix properties first so settings left by
 * earlier tests do not steer the server start.
 */
package de.fraunhofer.ipsi.agilo.jetty.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.util.InetAddrPort;

/**
 * The web application shipped in 001_de/webapp, deployed in Jetty: its listener runs the server,
 * its servlets carry the messages.
 */
public class HttpTunnelTest {

    /**
     * The 10000-character payload makes the marshalled echo larger than the response limit, so it
     * arrives in two parts.
     */
    public static class Text extends AbstractMessage {
        char[] text = new char[10000];
    }

    private String base;

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    /**
     * One tunnel round trip: uploads body, which may be empty, for the connection id and returns
     * what the server sends back. last-received-id acknowledges messages already received (-1 for
     * none); bytes-received says how much of a partly sent response the client already holds, so
     * the server continues after it.
     */
    private byte[] poll(String id, long lastReceivedID, int bytesReceived, byte[] body) throws Exception {
        HttpURLConnection request = open("message?id=" + id);
        request.setRequestMethod("POST");
        request.setDoOutput(true);
        request.setRequestProperty("Content-Type", "application/octet-stream");
        request.setRequestProperty("last-received-id", String.valueOf(lastReceivedID));
        request.setRequestProperty("bytes-received", String.valueOf(bytesReceived));
        request.getOutputStream().write(body);
        assertEquals(200, request.getResponseCode());
        InputStream in = request.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void echoThroughServletsOfTheWebApplication() throws Exception {
        // Cleared so the web application's own configuration decides how the server starts.
        System.clearProperty("fenvenix.baseDir");
        System.clearProperty("fenvenix.server.properties");
        System.clearProperty("fenvenix.logging.log4jConfig");
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The web application is mounted under /agilo on a free local port.
        base = "http://127.0.0.1:" + port + "/agilo/";
        Server jetty = new Server();
        jetty.addListener(new SocketListener(new InetAddrPort("127.0.0.1", port)));
        jetty.addWebApplication("/agilo", new File("../001_de/webapp").getAbsolutePath());
        jetty.start();
        try {
            assertTrue(de.fraunhofer.ipsi.agilo.server.main.Server.isRunning());

            HttpURLConnection connect = open("connect?hostName=test&ip=127.0.0.1");
            assertEquals(200, connect.getResponseCode());
            String id = connect.getHeaderField("connection-id");
            assertNotNull(id);
            // host name and IP are optional
            assertNotNull(open("connect").getHeaderField("connection-id"));
            // Without an id the message servlet answers 400; an unknown id gives 500.
            assertEquals(400, open("message").getResponseCode());
            assertEquals(500, open("message?id=unknown").getResponseCode());

            DefaultMarshaller marshaller = new DefaultMarshaller();
            Text sent = new Text();
            Arrays.fill(sent.text, 'x');
            // This poll only uploads the Text; its reply is ignored because the echo is produced
            // later.
            poll(id, -1, 0, marshaller.marshal(sent));
            // Echo answers asynchronously; the answer is bigger than maxResponseSize (16384)
            byte[] first = new byte[0];
            for (int i = 0; i < 50 && first.length == 0; i++) {
                Thread.sleep(100);
                first = poll(id, -1, 0, new byte[0]);
            }
            // Exactly the limit arrives first, and it holds no complete message, so unmarshalling
            // it yields an empty list.
            assertEquals(16384, first.length);
            assertTrue(marshaller.unmarshal(first, 0, first.length).isEmpty());
            // Reporting the 16384 bytes already held makes the server send only the rest, which
            // completes the single echoed message.
            byte[] rest = poll(id, -1, first.length, new byte[0]);
            List received = marshaller.unmarshal(rest, 0, rest.length);
            assertEquals(1, received.size());
            Text echo = (Text) received.get(0);
            // The echo has id 0, which the last poll acknowledges.
            assertEquals(0, echo.getID());
            assertTrue(Arrays.equals(sent.text, echo.text));
            // acknowledged: nothing left to send
            assertEquals(0, poll(id, 0, 0, new byte[0]).length);
        } finally {
            jetty.stop();
        }
        // Stopping Jetty must also stop the server the web application started.
        assertFalse(de.fraunhofer.ipsi.agilo.server.main.Server.isRunning());
    }

    @Test
    public void configurationFromBaseDirParameterWhenTheWebApplicationHasNone() throws Exception {
        System.clearProperty("fenvenix.baseDir");
        System.clearProperty("fenvenix.server.properties");
        System.clearProperty("fenvenix.logging.log4jConfig");
        // The temporary web application holds only WEB-INF/web.xml, so its server configuration
        // has to come from the baseDir parameter inserted before the listener.
        Path app = Files.createTempDirectory("app");
        Files.createDirectories(app.resolve("WEB-INF"));
        String webXml = new String(Files.readAllBytes(Paths.get("../001_de/webapp/WEB-INF/web.xml")), "UTF-8");
        Files.write(app.resolve("WEB-INF/web.xml"), webXml.replace("<listener>", "<context-param><param-name>baseDir</param-name><param-value>"
            + new File("../001_de/webapp/WEB-INF/agiloserverconfig").getAbsolutePath() + "</param-value></context-param><listener>").getBytes("UTF-8"));
        Server jetty = new Server();
        jetty.addWebApplication("/agilo", app.toString());
        jetty.start();
        try {
            // Echo being registered shows that the module configuration under that baseDir was
            // loaded.
            assertTrue(ModuleRegistry.getModuleNames().contains("Echo"));
        } finally {
            jetty.stop();
        }
    }
}
