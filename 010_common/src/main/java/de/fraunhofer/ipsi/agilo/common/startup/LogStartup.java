/*
 * Keeps startup progress as a value capped at 100 with the current step's message, and logs both
 * as a percentage each time progress is added. The fields are read and written under the instance
 * lock, while update() runs outside it and rereads them, so subclasses can override update() to
 * show progress another way.
 */
package de.fraunhofer.ipsi.agilo.common.startup;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

/**
 * Logs the startup progress.
 */
public class LogStartup implements IStartupFeedback {
    private static final ILogger log = LogFactory.getLogger(LogStartup.class);
    private static final int MAX_VALUE = 100;

    private int currentValue;
    private String message;

    public int getMaxValue() {
        return MAX_VALUE;
    }

    public synchronized int getCurrentValue() {
        return currentValue;
    }

    public synchronized String getMessage() {
        return message;
    }

    public void setProgressAndMessage(int addedValue, String message) {
        synchronized (this) {
            // Adding in long keeps a huge addedValue from overflowing before the cap; e.g. 90 + 30
            // gives 100.
            currentValue = (int) Math.min((long) currentValue + addedValue, MAX_VALUE);
            this.message = message;
        }
        update();
    }

    /**
     * Shows the progress; logs it.
     */
    protected void update() {
        // Integer percentage of the maximum, e.g. 45 of 100 logs "[45%]".
        log.info("[" + (getCurrentValue() * 100 / getMaxValue()) + "%] " + getMessage());
    }

    public void doStartup() throws Exception {
    }

    public void doShutdown() {
    }
}
