package de.fraunhofer.ipsi.agilo.common.message;

/**
 * A message that is part of a synchronous request/response pair. The response carries the
 * request/response ID of its request.
 */
public interface IRequestResponseMessage extends IMessage {
    public String getRequestResponseID();
    public void setRequestResponseID(String requestResponseID);
}
