package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Answers a RegistrationRequest once all its keys are registered.
 */
public class RegistrationResponse extends AbstractMessage {
    private static final long serialVersionUID = 1L;
}
