/*
 * Tests the two JDBC connector kinds against the H2 configuration on the test classpath. start
 * sets each connector's configuration URL and only then calls startup. assertWorks checks that a
 * handed-out connection has auto-commit off and answers a query. The pooled connector must reuse
 * and reset connections and close them at shutdown; the simple one opens and closes a connection
 * per call.
 */
package de.fraunhofer.ipsi.agilo.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Connector modules configured from jdbc/jdbc-connector.xml (H2, pool size 1).
 */
public class ConnectorTest {

    private static <T extends IJDBCConnector> T start(T connector) throws Exception {
        connector.setConfigurationURL(ConnectorTest.class.getResource("/jdbc/jdbc-connector.xml").toString());
        connector.startup();
        return connector;
    }

    private static void assertWorks(Connection connection) throws Exception {
        assertFalse(connection.getAutoCommit());
        ResultSet result = connection.createStatement().executeQuery("SELECT 1");
        assertTrue(result.next());
        assertEquals(1, result.getInt(1));
    }

    @Test
    public void poolReusesConnectionsAndClosesThemAtShutdown() throws Exception {
        DriverManagerConnector connector = start(new DriverManagerConnector());
        Connection first = connector.getConnection();
        assertWorks(first);
        // While first is still out, the pool has to open a second connection.
        Connection second = connector.getConnection();
        assertNotSame(first, second);
        connector.closeConnection(first);
        // the pool holds one connection, so the second one is closed
        connector.closeConnection(second);
        assertTrue(second.isClosed());
        // Auto-commit is switched on while first sits in the pool; the next getConnection must
        // return that same object with auto-commit off again.
        first.setAutoCommit(true);
        assertSame(first, connector.getConnection());
        assertFalse(first.getAutoCommit());
        connector.closeConnection(first);
        // Shutdown closes the connection still held by the pool.
        connector.shutdown();
        assertTrue(first.isClosed());
    }

    @Test
    public void simpleConnectorOpensAndClosesEveryConnection() throws Exception {
        SimpleConnector connector = start(new SimpleConnector());
        Connection connection = connector.getConnection();
        assertWorks(connection);
        connector.closeConnection(connection);
        // closeConnection really closes the connection, and the next call opens a new one.
        assertTrue(connection.isClosed());
        assertNotSame(connection, connector.getConnection());
        connector.shutdown();
    }
}
