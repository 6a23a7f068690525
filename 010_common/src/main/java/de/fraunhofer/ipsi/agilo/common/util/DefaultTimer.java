package de.fraunhofer.ipsi.agilo.common.util;

import java.util.Timer;

/**
 * One timer shared by the whole VM. Its thread is a daemon, so it never
 * keeps the VM alive. Users cancel their tasks, never the timer.
 */
public class DefaultTimer {
    private static final Timer timer = new Timer("DefaultTimer", true);

    private DefaultTimer() {
        // static only
    }
    public static Timer getDefaultTimer() {
        return timer;
    }
}
