package de.fraunhofer.ipsi.agilo.common.logging;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Creates the loggers. The logging system is configured on the first call:
 * from the log4j XML file or URL named by the system property
 * <code>fenvenix.logging.log4jConfig</code> if it is set and present,
 * otherwise to the console at level INFO (unless log4j already found a
 * configuration of its own).
 */
public class LogFactory {
    /** Names the log4j XML configuration (file or URL). */
    public static final String LOG4J_CONFIG = "fenvenix.logging.log4jConfig";

    private static boolean configured = false;
    private static String configuredWith;
    private static final List listeners = new CopyOnWriteArrayList();
    private static ListenerAppender listenerAppender;

    private LogFactory() {
        // static only
    }
    public static ILogger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }
    public static ILogger getLogger(String name) {
        configureIfNecessary();
        return new Log4jLogger(Logger.getLogger(name));
    }
    /**
     * Adds a listener that gets every event from now on.
     */
    public static synchronized void addLogListener(ILogListener listener) {
        configureIfNecessary();
        listeners.add(listener);
        if (listenerAppender == null) {
            listenerAppender = new ListenerAppender();
            Logger.getRootLogger().addAppender(listenerAppender);
        }
    }
    /**
     * Configures on the first call, and again when the configuration named
     * by the system property has changed since (it may come with the
     * server properties, which are loaded after the first loggers exist).
     */
    private static synchronized void configureIfNecessary() {
        String config = System.getProperty(LOG4J_CONFIG);
        if (configured && (config == null || config.equals(configuredWith))) {
            return;
        }
        boolean first = !configured;
        configured = true;
        Logger root = Logger.getRootLogger();
        if (config != null) {
            configuredWith = config;
            URL url = findConfiguration(config);
            if (url != null) {
                if (!first) {
                    LogManager.resetConfiguration();
                }
                DOMConfigurator.configure(url);
                if (listenerAppender != null) {
                    // the old one was closed and removed from the root logger
                    listenerAppender = new ListenerAppender();
                    root.addAppender(listenerAppender);
                }
                return;
            }
            System.err.println("Log configuration " + config + " not found - logging to console");
        }
        // log4j may have configured itself from a log4j.xml on the class path
        if (first && !root.getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            root.setLevel(Level.INFO);
        }
    }
    /**
     * @return the URL of the file or URL, or null if there is nothing
     */
    private static URL findConfiguration(String fileOrURL) {
        try {
            File file = new File(fileOrURL);
            if (file.isFile()) {
                return file.toURI().toURL();
            }
            URL url = new URL(fileOrURL);
            url.openStream().close();
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    private static class Log4jLogger implements ILogger {
        private final Logger logger;

        Log4jLogger(Logger logger) {
            this.logger = logger;
        }
        public void trace(String message) {
            logger.trace(message);
        }
        public void trace(String message, Throwable t) {
            logger.trace(message, t);
        }
        public void debug(String message) {
            logger.debug(message);
        }
        public void debug(String message, Throwable t) {
            logger.debug(message, t);
        }
        public void info(String message) {
            logger.info(message);
        }
        public void info(String message, Throwable t) {
            logger.info(message, t);
        }
        public void warn(String message) {
            logger.warn(message);
        }
        public void warn(String message, Throwable t) {
            logger.warn(message, t);
        }
        public void error(String message) {
            logger.error(message);
        }
        public void error(String message, Throwable t) {
            logger.error(message, t);
        }
        public void fatal(String message) {
            logger.fatal(message);
        }
        public void fatal(String message, Throwable t) {
            logger.fatal(message, t);
        }
    }

    /**
     * Hands every event that reaches the root logger to the listeners.
     */
    private static class ListenerAppender extends AppenderSkeleton {
        protected void append(LoggingEvent event) {
            ThrowableInformation info = event.getThrowableInformation();
            LogEvent logEvent = new LogEvent(event.getNDC(), event.getLevel().toString(),
                    event.getLoggerName(), event.getRenderedMessage(), event.getThreadName(),
                    info == null ? null : info.getThrowable(), event.getTimeStamp());
            for (int i = 0; i < listeners.size(); i++) {
                ((ILogListener) listeners.get(i)).logged(logEvent);
            }
        }
        public boolean requiresLayout() {
            return false;
        }
        public void close() {
            // nothing to release
        }
    }
}
