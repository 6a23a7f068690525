/*
 * Signals a failed module start; because it extends RegistrationFailedException, it is unchecked.
 */
package de.fraunhofer.ipsi.agilo.common.module;

/**
 * A module could not be started.
 */
public class StartFailedException extends RegistrationFailedException {
    public StartFailedException(Throwable cause, IFenvenixModule module) {
        super("Failed to start module " + module, cause);
    }
    /**
     * The module argument is ignored, and no cause is kept.
     */
    public StartFailedException(String message, IFenvenixModule module) {
        super(message, null);
    }
}
