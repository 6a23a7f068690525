package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Sent by a client that logs off; the server answers with a LogoutACKMessage.
 */
public class LogoutMessage extends AbstractMessage {
    private static final long serialVersionUID = 1L;
}
