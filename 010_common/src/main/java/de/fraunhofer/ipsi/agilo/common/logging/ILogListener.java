package de.fraunhofer.ipsi.agilo.common.logging;

import java.util.EventListener;

/**
 * Gets every event that passes the threshold of its logger.
 * 
 * @see LogFactory#addLogListener(ILogListener)
 */
public interface ILogListener extends EventListener {
    /**
     * Called on the thread that logged the event.
     */
    public void logged(LogEvent event);
}
