package de.fraunhofer.ipsi.agilo.common.debug;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Creates bug reports.
 */
public class BugReportFactory {
    private BugReportFactory() {
        // static only
    }

    /**
     * Creates a report of a throwable raised by a listener while it processed a message.
     */
    public static BugReport createFromMessage(Thread thread, IMessage message, IMessageListener listener,
            Throwable t) {
        final StringWriter stackTrace = new StringWriter();
        t.printStackTrace(new PrintWriter(stackTrace));
        return new BugReport(thread.getName(), String.valueOf(message),
                listener == null ? null : listener.getClass().getName(), stackTrace.toString(),
                System.currentTimeMillis());
    }
}
