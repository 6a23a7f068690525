/*
 * Hands out JDBC connections from a bounded stack of idle ones, opening a new connection through
 * DriverManager only when that stack is empty. Every connection returned by getConnection has its
 * isolation level set from the "isolation" module property and auto-commit switched off, so
 * nothing is committed until the caller commits. closeConnection keeps a connection while fewer
 * than "poolsize" (default 20) are held, and closes it otherwise. The pool list is the only shared
 * state and every access locks on it; doShutdown or finalization closes and empties whatever is
 * still held.
 */
package de.fraunhofer.ipsi.agilo.jdbc;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DriverManagerConnector extends AbstractServerModule implements IJDBCConnector {
    private static final ILogger log = LogFactory
    .getLogger(DriverManagerConnector.class);

    /**
     * Idle connections, used as a stack: getConnection removes from the end and closeConnection
     * appends, so the most recently returned connection is reused first. The list is also the lock
     * object.
     */
    private final ArrayList pool = new ArrayList();

    public Connection getConnection() throws SQLException {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                int last = pool.size() - 1;
                Connection pooled = (Connection) pool.remove(last);
                // Reapplied on every reuse because an earlier borrower may have changed the
                // isolation level or auto-commit.
                pooled.setTransactionIsolation(getTxIsolation());
                if (pooled.getAutoCommit()) {
                    pooled.setAutoCommit(false);
                }
                return pooled;
            }
        }
        // Reached only when the pool was empty. The connect runs outside the lock, so a slow
        // connect does not block other threads returning or taking connections.
        log.trace("Creating new JDBC connection");
        Connection conn = DriverManager.getConnection(getURL(), getUser(), getPassword());
        try {
            conn.setTransactionIsolation(getTxIsolation());
            if (conn.getAutoCommit()) {
                conn.setAutoCommit(false);
            }
        } catch (SQLException e) {
            // A connection that cannot be configured is closed before rethrowing so it is not left
            // open. A failure while closing is dropped so the caller sees the original error.
            try {
                conn.close();
            } catch (SQLException ignored) {
            }
            throw e;
        }
        log.debug("New JDBC connection created to " + getURL());
        return conn;
    }

    public void closeConnection(Connection conn) throws SQLException {
        synchronized (pool) {
            int currentSize = pool.size();
            // With the default poolsize of 20 and 20 idle connections already held, the 21st
            // returned connection is closed rather than kept.
            if (currentSize < getPoolSize()) {
                pool.add(conn);
                return;
            }
        }
        log.trace("Closing JDBC connection");
        conn.close();
        log.debug("JDBC connection closed");
    }

    public String getURL() {
        return getProperties().getProperty("db.url", null);
    }

    public String getUser() {
        return getProperties().getProperty("db.user", "sa");
    }

    public String getPassword() {
        return getProperties().getProperty("db.password", null);
    }

    private int getPoolSize() {
        return SystemProperties.getIntProperty(getProperties(), "poolsize", 20);
    }

    private int getTxIsolation() {
        // Falls back to TRANSACTION_READ_UNCOMMITTED when "isolation" is not set.
        return SystemProperties.getIntProperty(getProperties(), "isolation", Connection.TRANSACTION_READ_UNCOMMITTED);
    }

    protected void doShutdown() {
        shutdownPool();
        super.doShutdown();
    }

    private void shutdownPool() {
        log.info("Shutting down connection pool: " + getURL());
        synchronized (pool) {
            for (Iterator iter = pool.iterator(); iter.hasNext();) {
                try {
                    ((Connection) iter.next()).close();
                } catch (SQLException e) {
                    // A failure on one connection is only logged and the loop goes on, so the
                    // remaining connections are still closed and the list is still cleared.
                    log.warn("Failed to close pooled connection", e);
                }
            }
            pool.clear();
        }
    }

    protected void finalize() throws Throwable {
        // Also runs when the object is collected. After doShutdown the list is already empty, so
        // this second pass closes nothing.
        shutdownPool();
        super.finalize();
    }
}
