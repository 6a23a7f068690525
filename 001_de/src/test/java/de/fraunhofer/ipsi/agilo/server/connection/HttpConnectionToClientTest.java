/*
 * Two tests of the HTTP connection to a client. The first builds a connection through
 * ConnectionFactory from a property table and waits until it drops to DISCONNECTED because nobody
 * polls it. It shuts down the ModuleRegistry whether or not the assertions pass. The second sends
 * a message the marshaller cannot handle and then a LogoutMessage, and expects the second message
 * to get the ID the first one was given.
 */
package de.fraunhofer.ipsi.agilo.server.connection;

import static org.junit.Assert.assertEquals;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.util.Hashtable;

import org.junit.Test;

public class HttpConnectionToClientTest {

    /** A message whose content cannot be serialized */
    static class Unsendable extends AbstractMessage {
        /**
         * A plain Object field is what makes marshalling this message fail.
         */
        final Object content = new Object();
    }

    @Test
    public void connectionThatIsNeverPolledTimesOut() throws Exception {
        Hashtable properties = new Hashtable();
        properties.put("remoteHost", "test");
        properties.put("remoteIP", "127.0.0.1");
        // The loop below polls the status every 100 ms, at most 50 times, so the connection has
        // about 5 seconds to time out before the final assertion fails.
        properties.put("timeout", new Integer(200));
        properties.put("maxResponseSize", new Integer(16384));
        try {
            IConnection connection = ConnectionFactory.createConnection("http", properties,
                DefaultMarshaller.class.getName());
            assertEquals(ConnectionStatus.REGISTERED, connection.getStatus());
            for (int i = 0; i < 50 && connection.getStatus() != ConnectionStatus.DISCONNECTED; i++) {
                Thread.sleep(100);
            }
            assertEquals(ConnectionStatus.DISCONNECTED, connection.getStatus());
        } finally {
            ModuleRegistry.shutdown();
        }
    }

    @Test
    public void messageThatFailsToMarshalGivesItsIDToTheNext() {
        HttpConnectionToClient connection = new HttpConnectionToClient("test", "127.0.0.1",
            new DefaultMarshaller());
        Unsendable unsendable = new Unsendable();
        connection.sendMessage(unsendable);
        LogoutMessage next = new LogoutMessage();
        connection.sendMessage(next);
        // Equal IDs show that the failed send gave up its ID and the next message took it over
        // instead of getting a fresh one.
        assertEquals(unsendable.getID(), next.getID());
    }
}
