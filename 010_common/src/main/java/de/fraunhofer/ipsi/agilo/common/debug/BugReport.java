/*
 * Holds a serializable record of a throwable raised while a listener processed a message.
 * BugReportFactory fills it, and toString renders it as one line.
 */
package de.fraunhofer.ipsi.agilo.common.debug;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes a throwable raised while a message was processed. Created by {@link BugReportFactory}.
 */
public class BugReport implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String threadName;
    private final String message;
    /**
     * Null when the factory was given no listener.
     */
    private final String listenerClassName;
    /**
     * The stack trace is kept as printed text, so the report holds no reference to the throwable.
     */
    private final String stackTrace;
    /**
     * Milliseconds since the epoch, which toString turns into a Date.
     */
    private final long timestamp;

    public BugReport(String threadName, String message, String listenerClassName, String stackTrace,
            long timestamp) {
        this.threadName = threadName;
        this.message = message;
        this.listenerClassName = listenerClassName;
        this.stackTrace = stackTrace;
        this.timestamp = timestamp;
    }

    public String toString() {
        return "BugReport " + new Date(timestamp) + " [" + threadName + "] " + listenerClassName + " on "
                + message + ": " + stackTrace;
    }
}
