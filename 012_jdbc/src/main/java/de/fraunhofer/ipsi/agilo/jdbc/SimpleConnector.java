/*
 * Opens a fresh JDBC connection through DriverManager on every getConnection call and closes it
 * outright in closeConnection, keeping no pool. Each new connection gets the isolation level from
 * the "isolation" property (default read uncommitted) and has auto-commit turned off. Both methods
 * are synchronized on the instance, so one connector runs only one connect or close at a time.
 */
package de.fraunhofer.ipsi.agilo.jdbc;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Provides JDBC connections. Databases can be configured per server module using the module properties "db.url",
 * "db.user" and "db.password".
 */
public class SimpleConnector extends AbstractServerModule implements IJDBCConnector {
	private static final ILogger log = LogFactory
		.getLogger(DriverManagerConnector.class);

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.jdbc.IJDBCConnector#getConnection()
	 */
	public synchronized Connection getConnection() throws SQLException {
		log.trace("Creating new JDBC connection");
		Connection connection = DriverManager.getConnection(getURL(), getUser(), getPassword());
		// Set only after both settings succeed. The finally block uses it to tell a failed setup
		// from a successful one without catching the exception, which then propagates unchanged.
		boolean configured = false;
		try {
			connection.setTransactionIsolation(getTxIsolation());
			if (connection.getAutoCommit()) {
				connection.setAutoCommit(false);
			}
			configured = true;
		} finally {
			if (!configured) {
				try {
					// Closes the half-configured connection so a failed setup does not leave it
					// open.
					connection.close();
				} catch (SQLException e) {
					// keep the original exception
				}
			}
		}
		log.debug("New JDBC connection created to " + getURL());
		return connection;
	}

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.jdbc.IJDBCConnector#closeConnection(java.sql.Connection)
	 */
	public synchronized void closeConnection(Connection conn) throws SQLException {
		// The connection is closed immediately, so callers must not use it after handing it back.
		conn.close();
	}

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.jdbc.IJDBCConnector#getURL()
	 */
	public String getURL() {
		return getProperties().getProperty("db.url", null);
	}

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.jdbc.IJDBCConnector#getUser()
	 */
	public String getUser() {
		// Defaults to "sa" when "db.user" is not set.
		return getProperties().getProperty("db.user", "sa");
	}

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.jdbc.IJDBCConnector#getPassword()
	 */
	public String getPassword() {
		return getProperties().getProperty("db.password", null);
	}

	private int getTxIsolation() {
		return SystemProperties.getIntProperty(getProperties(), "isolation", Connection.TRANSACTION_READ_UNCOMMITTED);
	}
}
