package de.fraunhofer.ipsi.agilo.server.startup;

import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.startup.LogStartup;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

/**
 * Exposes the startup feedback of a LogStartup it creates itself, so it can be plugged in as a
 * server module. All progress state lives in the delegate.
 */
public class LogStartupPlugin extends AbstractServerModule implements IStartupFeedback {

    /**
     * One delegate per plugin; every getter and update reads or changes only this instance.
     */
    private LogStartup delegate = new LogStartup();
    
    public int getMaxValue() {
        return delegate.getMaxValue();
    }

    public int getCurrentValue() {
        return delegate.getCurrentValue();
    }

    public String getMessage() {
        return delegate.getMessage();
    }

    /**
     * Adds to the startup progress and passes the message on, both via the
     * underlying {@link LogStartup}.
     * 
     * @param addedValue The amount that shall be added to the progress.
     * @param message An optional message to go with the added value.
     */
    public void setProgressAndMessage(int addedValue, String message) {
        delegate.setProgressAndMessage(addedValue, message);
    }
}
