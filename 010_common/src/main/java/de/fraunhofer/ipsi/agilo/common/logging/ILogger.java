/*
 * Named logging interface with six levels from trace to fatal, each taking a message alone or with
 * a throwable; LogFactory returns instances that forward every call to a log4j logger.
 */
package de.fraunhofer.ipsi.agilo.common.logging;

/**
 * A named logger. Instances are created by {@link LogFactory}.
 */
public interface ILogger {
    public void trace(String message);
    public void trace(String message, Throwable t);
    public void debug(String message);
    public void debug(String message, Throwable t);
    public void info(String message);
    public void info(String message, Throwable t);
    public void warn(String message);
    public void warn(String message, Throwable t);
    public void error(String message);
    public void error(String message, Throwable t);
    public void fatal(String message);
    public void fatal(String message, Throwable t);
}
