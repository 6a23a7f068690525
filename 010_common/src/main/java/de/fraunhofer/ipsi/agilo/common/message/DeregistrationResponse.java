/*
 * Marks the reply to a deregistration and adds nothing to its registration-response parent.
 */
package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Answers a DeregistrationRequest.
 */
public class DeregistrationResponse extends RegistrationResponse {
    private static final long serialVersionUID = 1L;
}
