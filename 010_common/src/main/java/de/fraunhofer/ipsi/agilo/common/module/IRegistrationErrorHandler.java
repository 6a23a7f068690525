package de.fraunhofer.ipsi.agilo.common.module;

/**
 * Decides what happens when a module fails to start.
 */
public interface IRegistrationErrorHandler {
    /**
     * @param moduleName the module that failed
     * @param isFatal whether the failure should end the startup
     * @param message the text for the end user
     * @param cause the failure, or null
     * @throws StartFailedException to end the startup
     */
    public void showErrorMessage(String moduleName, boolean isFatal, String message,
            StartFailedException cause) throws StartFailedException;
}
