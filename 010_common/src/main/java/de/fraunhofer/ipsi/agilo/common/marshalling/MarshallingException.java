package de.fraunhofer.ipsi.agilo.common.marshalling;

/**
 * Thrown when a message cannot be marshalled or unmarshalled.
 */
public class MarshallingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MarshallingException(String message) {
        super(message);
    }

    public MarshallingException(String message, Throwable cause) {
        super(message, cause);
    }
}
