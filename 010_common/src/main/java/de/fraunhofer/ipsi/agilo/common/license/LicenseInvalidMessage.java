package de.fraunhofer.ipsi.agilo.common.license;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Tells the client that the server's license is not valid.
 */
public class LicenseInvalidMessage extends AbstractMessage {
    private static final long serialVersionUID = 1L;

    private final String reason;

    public LicenseInvalidMessage(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
