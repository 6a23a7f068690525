package de.fraunhofer.ipsi.agilo.common.main;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Starts and stops life cycles. A started life cycle is also shut down when
 * the VM exits, e.g. on Ctrl-C.
 */
public class Main {
    /** How long the VM waits at exit for a life cycle to shut down. */
    private static final long HOOK_TIMEOUT = 5000;
    /** The shutdown hook of each started life cycle. */
    private static final Map hooks = new IdentityHashMap();

    private Main() {
        // static only
    }
    public static void startLifeCycle(final AbstractLifeCycle lifeCycle) throws Exception {
        lifeCycle.startup();
        Thread hook = new Thread("ShutdownHook") {
            public void run() {
                // System.exit may have been called by a thread that the shutdown waits for,
                // so the VM does not wait longer than HOOK_TIMEOUT
                Thread stopper = new Thread("ShutdownHook-Stopper") {
                    public void run() {
                        lifeCycle.shutdown();
                    }
                };
                stopper.setDaemon(true);
                stopper.start();
                try {
                    stopper.join(HOOK_TIMEOUT);
                } catch (InterruptedException e) {
                    // exit now
                }
            }
        };
        synchronized (hooks) {
            hooks.put(lifeCycle, hook);
        }
        Runtime.getRuntime().addShutdownHook(hook);
    }
    /**
     * Shuts the life cycle down; null is ignored.
     */
    public static void shutdownLifeCycle(AbstractLifeCycle lifeCycle) {
        if (lifeCycle == null) {
            return;
        }
        Thread hook;
        synchronized (hooks) {
            hook = (Thread) hooks.remove(lifeCycle);
        }
        if (hook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(hook);
            } catch (IllegalStateException e) {
                // the VM is already shutting down and runs the hook itself
            }
        }
        lifeCycle.shutdown();
    }
}
