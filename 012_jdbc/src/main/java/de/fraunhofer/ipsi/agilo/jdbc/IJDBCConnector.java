package de.fraunhofer.ipsi.agilo.jdbc;

import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides JDBC connections. Databases can be configured per server module using the module properties "db.url",
 * "db.user" and "db.password".
 */
public interface IJDBCConnector extends IServerModule {
    /**
     * Module name constant shared by all connector implementations.
     */
    public static final String MODULE_NAME = "JDBCConnector";

    public String getURL();
    public String getUser();
    public String getPassword();
    /**
     * Both connectors here return connections with auto-commit off, so callers must commit
     * themselves.
     */
    public Connection getConnection() throws SQLException;
    public void closeConnection(Connection con) throws SQLException;
}
