package de.fendedor.ipsi.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database helpers for the JDBC history storage.
 */
public class MySQLUtilities
{

    private static String driverClassName = null;

    /**
     * The driver loaded by the next checkAndCreateDBIfNecessary.
     */
    public static void setDriverClassName(String className)
    {
        driverClassName = className;
    }

    /**
     * Creates the database named after the last '/' of a MySQL/MariaDB URL if no
     * connection to it can be opened. Other URLs are left alone.
     */
    public static void checkAndCreateDBIfNecessary(String dbURL, String user, String password)
            throws SQLException
            {
        if (driverClassName != null)
        {
            try
            {
                Class.forName(driverClassName);
            }
            catch (ClassNotFoundException e)
            {
                Log.error("Failed to load JDBC driver : " + driverClassName, e);
            }
        }
        try
        {
            DriverManager.getConnection(dbURL, user, password).close();
            return;
        }
        catch (SQLException e)
        {
            if (!dbURL.startsWith("jdbc:mysql:") && !dbURL.startsWith("jdbc:mariadb:"))
                throw e;
            Log.debug("Database " + dbURL + " not reachable, trying to create it: " + e.getMessage());
        }
        int query = dbURL.indexOf('?');
        String base = query < 0 ? dbURL : dbURL.substring(0, query);
        String params = query < 0 ? "" : dbURL.substring(query);
        int slash = base.lastIndexOf('/');
        String serverURL = base.substring(0, slash + 1) + params;
        String dbName = base.substring(slash + 1);
        Connection connection = DriverManager.getConnection(serverURL, user, password);
        try
        {
            Statement statement = connection.createStatement();
            statement.executeUpdate("CREATE DATABASE " + dbName);
            statement.close();
            Log.debug("Database created: " + dbName);
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * Logs the message with the exception's message and SQL state; e may be null.
     */
    public static void reportSQLException(String message, SQLException e)
    {
        if (e == null)
            Log.error(message);
        else
            Log.error(message + " " + e.getMessage() + " (SQLState " + e.getSQLState() + ")", e);
    }
}
