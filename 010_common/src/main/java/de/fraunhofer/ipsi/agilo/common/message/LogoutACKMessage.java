package de.fraunhofer.ipsi.agilo.common.message;

/**
 * The server's answer to a LogoutMessage.
 */
public class LogoutACKMessage extends AbstractMessage {
    private static final long serialVersionUID = 1L;
}
