/*
 * One lazily created handler owns a daemon timer. Each connection passed to keepAlive gets its own
 * task, which first runs five minutes after the call and then every five minutes. The task checks
 * the connection and cancels itself once the connection is closed.
 */
package de.fendedor.ipsi.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps database connections from timing out by checking them regularly.
 */
public class SQLKeepAliveHandler
{

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long PERIOD = 5 * 60 * 1000;

    private static SQLKeepAliveHandler handler = null;

    /** A daemon timer, so the JVM may exit while connections are kept alive. */
    private Timer timer = new Timer("SQLKeepAlive", true);

    public static synchronized SQLKeepAliveHandler getHandler()
    {
        if (handler == null)
            handler = new SQLKeepAliveHandler();
        return handler;
    }

    public void keepAlive(final Connection connection)
    {
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                try
                {
                    // A closed connection ends its task for good. isValid waits up to five
                    // seconds, and an open but invalid connection is only logged, so it is checked
                    // again next period.
                    if (connection.isClosed())
                    {
                        cancel();
                    }
                    else if (!connection.isValid(5))
                    {
                        Log.error("Database connection is not valid any more: " + connection);
                    }
                }
                catch (SQLException e)
                {
                    MySQLUtilities.reportSQLException("Keep alive failed", e);
                }
            }
        }, PERIOD, PERIOD);
    }
}
