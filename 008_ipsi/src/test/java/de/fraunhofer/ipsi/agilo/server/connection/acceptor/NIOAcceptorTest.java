/*
 * Starts a server from the shipped configuration with a few connection and registry settings
 * shortened, then drives it with real NIO client connections and with a raw socket. Each client
 * gets its own module registry holding a Recorder that queues every message it receives, so a test
 * can wait for a message of a given type. The tests check echo and broadcast routing, registration
 * and deregistration under a scoped key, a prompt logoff, and that a connection which goes silent
 * after its handshake is dropped from the client registry.
 */
package de.fraunhofer.ipsi.agilo.server.connection.acceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fraunhofer.ipsi.agilo.client.connection.NIOConnectionToServer;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.client.module.ClientModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectRequest;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;
import de.fraunhofer.ipsi.agilo.common.message.DeregistrationRequest;
import de.fraunhofer.ipsi.agilo.common.message.DeregistrationResponse;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationRequest;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationResponse;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.main.ShippedConfiguration;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Clients (009's NIOConnectionToServer) against the server started from 001_de/conf.
 */
public class NIOAcceptorTest {

    /**
     * Message with no content of its own; the tests tell it apart by its class alone.
     */
    public static class Text extends AbstractMessage {
    }

    public static class Recorder extends AbstractClientModule {
        /**
         * Unbounded queue, filled by messageReceived and drained by next.
         */
        final BlockingQueue received = new LinkedBlockingQueue();

        /**
         * ALL_FILTER lets every message reach the recorder, not only those of one type.
         */
        protected IMessageFilter createMessageFilter() {
            return Filters.ALL_FILTER;
        }
        public void messageReceived(IMessage message) {
            received.add(message);
        }
        /**
         * Discards messages until one of exactly the given class arrives (subclasses do not
         * match); each poll waits up to 5 s and fails the test if nothing comes.
         */
        IMessage next(Class type) throws InterruptedException {
            IMessage message;
            do {
                message = (IMessage) received.poll(5, TimeUnit.SECONDS);
                assertNotNull("no " + type.getName(), message);
            } while (message.getClass() != type);
            return message;
        }
    }

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = ShippedConfiguration.freePort();
        Path dir = ShippedConfiguration.copy(port);
        // The ">...<" delimiters limit each regex to element text equal to the number; the
        // silent-client test relies on these shortened settings to see removal within its 10 s
        // wait.
        ShippedConfiguration.replace(dir.resolve("modules/connection-handler.xml"), ">3000<", ">500<");
        ShippedConfiguration.replace(dir.resolve("modules/connection-handler.xml"), ">6000<", ">1500<");
        ShippedConfiguration.replace(dir.resolve("modules/client-registry.xml"), ">300<", ">1<");
        server = new Server();
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
        assertTrue(Server.isRunning());
    }

    @AfterClass
    public static void stopServer() {
        Main.shutdownLifeCycle(server);
    }

    private static NIOConnectionToServer connect(Recorder recorder) throws Exception {
        ClientModuleRegistry registry = new ClientModuleRegistry();
        // The recorder is registered before the connection starts up, so it can take part in the
        // handshake.
        registry.registerModule("Recorder", recorder, false);
        NIOConnectionToServer connection =
            new NIOConnectionToServer("127.0.0.1", port, registry, 32768, 32768, new DefaultMarshaller());
        connection.setPingSendInterval(300);
        // The registry must know its connection before startup is called.
        registry.setConnection(connection);
        connection.startup();
        // The recorder counts as started only after the handshake; polls every 50 ms, for at most
        // about 5 s.
        for (int i = 0; i < 100 && !recorder.isStarted(); i++) {
            Thread.sleep(50);
        }
        assertTrue("handshake", recorder.isStarted());
        return connection;
    }

    private static void waitUntilRemoved(String connectionID) throws InterruptedException {
        IClientRegistry registry = ModuleRegistry.getClientRegistry();
        // Polls every 100 ms, for at most about 10 s; NoSuchConnectionException is the signal that
        // the connection is gone.
        for (int i = 0; i < 100; i++) {
            try {
                registry.getConnection(connectionID);
            } catch (NoSuchConnectionException e) {
                return;
            }
            Thread.sleep(100);
        }
        fail("connection not removed: " + connectionID);
    }

    @Test
    public void clientsExchangeMessagesRegisterAndLogOut() throws Exception {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        NIOConnectionToServer connA = connect(a);
        NIOConnectionToServer connB = connect(b);
        String idA = connA.getID();
        assertNotNull(ModuleRegistry.getClientRegistry().getConnection(idA));
        try {
            // Echo sends it back, Broadcast to the other client only
            connA.sendMessage(new Text());
            // Both copies must carry the sender's connection ID.
            assertEquals(idA, a.next(Text.class).getConnectionID());
            assertEquals(idA, b.next(Text.class).getConnectionID());
            Thread.sleep(300);
            // After 300 ms, a's queue must still be empty, so the sender got exactly one copy
            // back.
            assertTrue(a.received.isEmpty());

            ScopedKey key = new ScopedKey("room", "lobby");
            RegistrationRequest registration = new RegistrationRequest();
            registration.addKey("room", "lobby");
            connA.sendMessage(registration);
            a.next(RegistrationResponse.class);
            assertTrue(ModuleRegistry.getClientRegistry().lookup(key).contains(idA));
            DeregistrationRequest deregistration = new DeregistrationRequest();
            deregistration.addKey("room", "lobby");
            connA.sendMessage(deregistration);
            a.next(DeregistrationResponse.class);
            Collection registered = ModuleRegistry.getClientRegistry().lookup(key);
            // After deregistration the key may map to null or to a collection without the ID; both
            // are accepted.
            assertTrue(registered == null || !registered.contains(idA));

            // logoff waits up to 5 s for the LogoutACKMessage
            long start = System.currentTimeMillis();
            connA.logoff(5000);
            // Finishing well under the 5 s limit shows the acknowledgement arrived and the logoff
            // did not simply time out.
            assertTrue(System.currentTimeMillis() - start < 4000);
            waitUntilRemoved(idA);
        } finally {
            connB.shutdown();
        }
    }

    @Test
    public void silentClientTimesOutAndIsReaped() throws Exception {
        DefaultMarshaller marshaller = new DefaultMarshaller();
        Socket socket = new Socket("127.0.0.1", port);
        try {
            // The handshake is done by hand: the request is marshalled to bytes and written
            // straight to the socket.
            socket.getOutputStream().write(marshaller.marshal(new ConnectRequest(null, -1, "test")));
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            List messages;
            // Reads until one chunk unmarshals into at least one message; each chunk is
            // unmarshalled on its own, so the response must arrive within a single read of at most
            // 4096 bytes.
            do {
                int n = in.read(buf);
                assertTrue(n > 0);
                messages = marshaller.unmarshal(buf, 0, n);
            } while (messages.isEmpty());
            String id = ((ConnectResponse) messages.get(0)).getConnectionID();
            // The server registers the raw connection as soon as the handshake is answered.
            assertNotNull(ModuleRegistry.getClientRegistry().getConnection(id));
            // nothing more from here: timed out after 1.5 s, reaped 1 s later
            waitUntilRemoved(id);
        } finally {
            socket.close();
        }
    }
}
