package de.fraunhofer.ipsi.agilo.common.marshalling;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

import java.util.List;

/**
 * Turns messages into bytes and back. Each frame also carries the ID of the last message the
 * sending side has received, which acknowledges the messages up to it. One instance serves one
 * connection.
 */
public interface IMarshaller {
    public byte[] marshal(IMessage message) throws MarshallingException;

    /**
     * Unmarshals the complete messages in the given bytes. The bytes of an incomplete message at
     * the end are kept and completed by the next call.
     * 
     * @return List of IMessage
     */
    public List unmarshal(byte[] buf, int off, int len) throws MarshallingException;

    /**
     * @return the last message ID the remote side has acknowledged, -1 if none
     */
    public long getUnmarshalLastMsgReceivedID();

    /**
     * Sets the ID of the last message received here, which is written into the outgoing frames.
     */
    public void setMarshalLastMsgReceivedID(long id);

    /**
     * @return the number of bytes kept of an incomplete message
     */
    public int getUnmarshalPendingBytes();

    /**
     * Drops the bytes kept of an incomplete message and the acknowledged ID.
     */
    public void reset();
}
