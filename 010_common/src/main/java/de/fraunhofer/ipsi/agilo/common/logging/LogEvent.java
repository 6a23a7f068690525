package de.fraunhofer.ipsi.agilo.common.logging;

/**
 * One logged event as handed to an {@link ILogListener}.
 */
public class LogEvent {
    private final String context;
    private final String level;
    private final String loggerName;
    private final String message;
    private final String threadName;
    private final Throwable throwable;
    private final long timestamp;

    LogEvent(String context, String level, String loggerName, String message,
            String threadName, Throwable throwable, long timestamp) {
        this.context = context;
        this.level = level;
        this.loggerName = loggerName;
        this.message = message;
        this.threadName = threadName;
        this.throwable = throwable;
        this.timestamp = timestamp;
    }
    /**
     * @return the {@link LogContext} of the logging thread, or null if there is none
     */
    public String getContext() {
        return context;
    }
    /**
     * @return the level name: TRACE, DEBUG, INFO, WARN, ERROR or FATAL
     */
    public String getLevel() {
        return level;
    }
    public String getLoggerName() {
        return loggerName;
    }
    public String getMessage() {
        return message;
    }
    public String getThreadName() {
        return threadName;
    }
    /**
     * @return the logged throwable, or null
     */
    public Throwable getThrowable() {
        return throwable;
    }
    /**
     * @return the time of the event in milliseconds since the epoch
     */
    public long getTimestamp() {
        return timestamp;
    }
}
