/*
 * Tests LogFactory's listener hook and its late configuration. The first test checks that a
 * listener receives the level, message, LogContext context, throwable and thread name of each
 * event. The second test names a log4j configuration through a system property after a logger
 * already exists. It checks that the configuration then applies to that logger and that a listener
 * registered earlier still gets events. Listeners stay registered for the rest of the run, so each
 * one filters on its own logger name.
 */
package de.fraunhofer.ipsi.agilo.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogFactoryTest {

    @Test
    public void listenerGetsEventsWithLevelNameContextAndThrowable() {
        final List events = new ArrayList();
        LogFactory.addLogListener(new ILogListener() {
            public void logged(LogEvent event) {
                // Other tests' listeners and loggers are also active, so only this class's logger
                // counts.
                if (event.getLoggerName().equals(LogFactoryTest.class.getName())) {
                    events.add(event);
                }
            }
        });
        ILogger log = LogFactory.getLogger(LogFactoryTest.class);
        RuntimeException failure = new RuntimeException("x");
        // The context is pushed for the warn call only, so the error logged after the pop carries
        // a null context.
        LogContext.push("IN ");
        log.warn("first", failure);
        LogContext.pop();
        // a pop on an empty stack is harmless
        LogContext.pop();
        log.error("second");

        // Both the warn and the error pass the active level, and each one makes exactly one event.
        assertEquals(2, events.size());
        LogEvent first = (LogEvent) events.get(0);
        assertEquals("WARN", first.getLevel());
        assertEquals("first", first.getMessage());
        assertEquals("IN ", first.getContext());
        assertSame(failure, first.getThrowable());
        assertEquals(Thread.currentThread().getName(), first.getThreadName());
        LogEvent second = (LogEvent) events.get(1);
        assertEquals("ERROR", second.getLevel());
        assertEquals(null, second.getContext());
    }

    /** The server properties may name the configuration after the first loggers exist. */
    @Test
    public void configurationNamedLaterAppliesToExistingLoggersAndKeepsListeners() throws Exception {
        ILogger early = LogFactory.getLogger("test.reconfig");
        final List messages = new ArrayList();
        LogFactory.addLogListener(new ILogListener() {
            public void logged(LogEvent event) {
                if (event.getLoggerName().equals("test.reconfig")) {
                    messages.add(event.getMessage());
                }
            }
        });
        // The property is read on the next getLogger call. It is cleared in finally, so later
        // tests do not load this configuration again.
        System.setProperty(LogFactory.LOG4J_CONFIG,
                new java.io.File(getClass().getResource("/reconfig-log4j.xml").toURI()).getPath());
        try {
            LogFactory.getLogger(LogFactoryTest.class);
        } finally {
            System.clearProperty(LogFactory.LOG4J_CONFIG);
        }
        // The resource's threshold drops the warn and passes the error, so the listener sees only
        // "passes", even though the logger was created before the configuration.
        early.warn("below threshold");
        early.error("passes");
        assertEquals(1, messages.size());
        assertEquals("passes", messages.get(0));
    }
}
