package de.fraunhofer.ipsi.agilo.common.main;

/**
 * Base of everything that is started and shut down: the server, its
 * modules, connections and clients. Subclasses hook in through
 * {@link #doStartup()} and {@link #doShutdown()}.
 */
public abstract class AbstractLifeCycle {
    private volatile boolean started = false;
    private volatile boolean starting = false;
    private volatile boolean stopping = false;

    /**
     * Starts unless already started. Counts as started only if
     * {@link #doStartup()} returns normally.
     */
    public void startup() throws Exception {
        if (started) {
            return;
        }
        starting = true;
        try {
            doStartup();
            started = true;
        } finally {
            starting = false;
        }
    }
    /**
     * Shuts down if started.
     */
    public void shutdown() {
        if (!started) {
            return;
        }
        stopping = true;
        try {
            doShutdown();
        } finally {
            started = false;
            stopping = false;
        }
    }
    public boolean isStarted() {
        return started;
    }
    public boolean isStarting() {
        return starting;
    }
    public boolean isStopping() {
        return stopping;
    }
    /**
     * Hook for the startup work; does nothing by default.
     */
    protected void doStartup() throws Exception {
    }
    /**
     * Hook for the shutdown work; does nothing by default.
     */
    protected void doShutdown() {
    }
}
