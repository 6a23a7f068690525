package de.fraunhofer.ipsi.agilo.common.startup;

/**
 * Reports the progress of a startup.
 */
public interface IStartupFeedback {
    public int getMaxValue();
    public int getCurrentValue();
    public String getMessage();
    /**
     * Adds to the progress and sets the message of the current step.
     */
    public void setProgressAndMessage(int addedValue, String message);
}
