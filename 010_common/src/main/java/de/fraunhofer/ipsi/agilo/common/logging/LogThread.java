package de.fraunhofer.ipsi.agilo.common.logging;

import org.apache.log4j.NDC;

/**
 * A thread that logs whatever its {@link #doRun()} throws instead of
 * losing it.
 */
public abstract class LogThread extends Thread {
    private static final ILogger log = LogFactory.getLogger(LogThread.class);

    protected LogThread(String name) {
        super(name);
    }
    /**
     * The work of the thread.
     */
    protected abstract void doRun();

    public void run() {
        try {
            doRun();
        } catch (Throwable t) {
            log.error("Uncaught throwable in thread " + getName(), t);
        } finally {
            // drops the context stack of this thread
            NDC.remove();
        }
    }
}
