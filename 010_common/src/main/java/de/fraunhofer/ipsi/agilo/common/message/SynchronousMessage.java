/*
 * Gives request and response messages the request/response ID field that pairs a response with its
 * request; subclasses supply the rest.
 */
package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Base class of request and response messages sent synchronously.
 */
public abstract class SynchronousMessage extends AbstractMessage implements IRequestResponseMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; nothing here assigns a default ID.
     */
    private String requestResponseID;

    public String getRequestResponseID() {
        return requestResponseID;
    }

    public void setRequestResponseID(String requestResponseID) {
        this.requestResponseID = requestResponseID;
    }
}
