package de.fraunhofer.ipsi.agilo.common.module;

/**
 * A module could not be registered.
 */
public class RegistrationFailedException extends RuntimeException {
    public RegistrationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
