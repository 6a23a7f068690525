/*
 * Static methods that pass each message, and the Throwable where one is given, to one shared
 * logger. Each method maps to the logger level of the same name: trace, debug, warn, error and
 * fatal.
 */
package de.fendedor.ipsi.utils;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

/**
 * Static logging facade of the chat code. Every call goes to the agilo logger
 * of this class.
 */
public class Log
{

    /**
     * Created once when the class loads and shared by all callers and threads.
     */
    private static final ILogger logger = LogFactory.getLogger(Log.class);

    public static void trace(String message)
    {
        logger.trace(message);
    }

    public static void debug(String message)
    {
        logger.debug(message);
    }

    public static void debug(String message, Throwable t)
    {
        logger.debug(message, t);
    }

    public static void warn(String message)
    {
        logger.warn(message);
    }

    public static void error(String message)
    {
        logger.error(message);
    }

    public static void error(String message, Throwable t)
    {
        logger.error(message, t);
    }

    public static void fatal(String message)
    {
        logger.fatal(message);
    }
}
