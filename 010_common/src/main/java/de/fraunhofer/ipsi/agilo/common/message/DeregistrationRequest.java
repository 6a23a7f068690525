package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Asks the server to deregister the sending connection from the given keys.
 */
public class DeregistrationRequest extends RegistrationRequest {
    private static final long serialVersionUID = 1L;
}
