/*
 * Converts messages to framed bytes and back for one connection. marshal serializes a message and
 * prefixes it with its byte count and the acknowledgement ID last given to
 * setMarshalLastMsgReceivedID. unmarshal appends incoming bytes to a pending buffer, cuts out
 * every complete frame, deserializes it, and keeps the highest acknowledgement ID seen. Bytes of a
 * partial frame stay pending between calls, so the stream must be fed in order; reset clears them
 * and the received ID.
 */
package de.fraunhofer.ipsi.agilo.common.marshalling;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Marshals messages with Java serialization. A frame is
 * <code>int length | long lastMsgReceivedID | serialized message (length bytes)</code>.
 * Not thread-safe.
 */
public class DefaultMarshaller implements IMarshaller {
    /** Bytes of the frame header: length and last received ID */
    private static final int HEADER_SIZE = 12;

    /**
     * Stays -1 until setMarshalLastMsgReceivedID is called, and is written into the header of
     * every outgoing frame.
     */
    private long marshalLastMsgReceivedID = -1;
    /**
     * Only ever raised, because unmarshal keeps the maximum of it and each incoming header; reset
     * returns it to -1.
     */
    private long unmarshalLastMsgReceivedID = -1;
    /** Bytes of an incomplete frame, kept for the next unmarshal */
    private byte[] pending = new byte[0];

    public byte[] marshal(IMessage message) throws MarshallingException {
        try {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(body);
            out.writeObject(message);
            out.close();
            // HEADER_SIZE is the 4-byte int length plus the 8-byte long ID, giving 12; the stream
            // is presized to the exact frame size.
            final ByteArrayOutputStream frame = new ByteArrayOutputStream(HEADER_SIZE + body.size());
            final DataOutputStream dataOut = new DataOutputStream(frame);
            dataOut.writeInt(body.size());
            dataOut.writeLong(marshalLastMsgReceivedID);
            body.writeTo(dataOut);
            dataOut.close();
            return frame.toByteArray();
        } catch (IOException e) {
            throw new MarshallingException("Failed to marshal message: " + message, e);
        }
    }

    public List unmarshal(byte[] buf, int off, int len) throws MarshallingException {
        // For example, 5 pending bytes and len 20 give a 25-byte buffer, and flip sets position 0
        // and limit 25 for reading.
        final ByteBuffer data = ByteBuffer.allocate(pending.length + len);
        data.put(pending).put(buf, off, len).flip();
        final List messages = new ArrayList();
        try {
            while (data.remaining() >= HEADER_SIZE) {
                // Reads the length with an absolute get, so the position stays at the header if
                // the frame turns out to be incomplete.
                final int length = data.getInt(data.position());
                if (length < 0) {
                    // Consumes all buffered bytes, so the finally block keeps nothing and the next
                    // call does not meet the same header again.
                    data.position(data.limit());
                    throw new MarshallingException("Invalid frame length: " + length);
                }
                // For example, 30 remaining bytes with length 20 leave 18 body bytes, fewer than
                // 20, so all 30 bytes are kept for the next call.
                if (data.remaining() - HEADER_SIZE < length) {
                    break;
                }
                data.getInt();
                unmarshalLastMsgReceivedID = Math.max(unmarshalLastMsgReceivedID, data.getLong());
                final byte[] body = new byte[length];
                data.get(body);
                messages.add(readMessage(body));
            }
        } finally {
            // Runs on success and on exceptions alike; whatever is unconsumed becomes pending, and
            // a frame whose body failed to decode has already been consumed.
            pending = new byte[data.remaining()];
            data.get(pending);
        }
        return messages;
    }

    private IMessage readMessage(byte[] body) throws MarshallingException {
        try {
            final ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(body));
            return (IMessage) in.readObject();
        } catch (IOException e) {
            throw new MarshallingException("Failed to unmarshal message", e);
        } catch (ClassNotFoundException e) {
            throw new MarshallingException("Failed to unmarshal message", e);
        } catch (ClassCastException e) {
            // Raised when the deserialized object does not implement IMessage.
            throw new MarshallingException("Unmarshalled object is no message", e);
        }
    }

    public long getUnmarshalLastMsgReceivedID() {
        return unmarshalLastMsgReceivedID;
    }

    public void setMarshalLastMsgReceivedID(long id) {
        marshalLastMsgReceivedID = id;
    }

    public int getUnmarshalPendingBytes() {
        return pending.length;
    }

    /**
     * Leaves marshalLastMsgReceivedID as set, since it describes what this side has received.
     */
    public void reset() {
        pending = new byte[0];
        unmarshalLastMsgReceivedID = -1;
    }

    /**
     * Also finds the classes of the thread's context class loader, e.g. those of a web application.
     */
    private static class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Tries the default class resolution first and uses the context class loader only when
         * that fails, loading without initialization.
         */
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return super.resolveClass(desc);
            } catch (ClassNotFoundException e) {
                final ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    // Without a context loader, the original ClassNotFoundException is rethrown
                    // and readMessage wraps it.
                    throw e;
                }
                return Class.forName(desc.getName(), false, loader);
            }
        }
    }
}
