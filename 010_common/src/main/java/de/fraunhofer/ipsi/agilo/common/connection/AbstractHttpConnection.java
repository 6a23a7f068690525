package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.marshalling.MarshallingException;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Connection whose data travels in HTTP requests and responses: a request carries the
 * marshalled messages of the client, its response the messages waiting in the
 * {@link HttpOutBuffer}.
 */
public abstract class AbstractHttpConnection extends AbstractConnection {
	private static final ILogger log = LogFactory.getLogger(AbstractHttpConnection.class);

	protected AbstractHttpConnection(IMarshaller marshaller) {
		super(marshaller);
	}

	protected IConnectionOutBuffer createOutBuffer() {
		return new HttpOutBuffer(getInfo());
	}

	/**
	 * Marshals the message into the out buffer. Connection messages (pings) are not needed
	 * over HTTP and are dropped.
	 */
	public void doSendMessage(IMessage message) {
		if (message instanceof IConnectionMessage) {
			log.trace("Dropping connection message: " + message);
			return;
		}
		try {
			getOutBuffer().addMessage(message.getID(), getMarshaller().marshal(message));
			log.trace(">>>>>> [Connection " + getID() + "] Outgoing message queued: [" +
					message.getID() + "] " + message);
		} catch (MarshallingException e) {
			// A message that cannot be marshalled is dropped and only logged; its ID goes to the next.
			unsetMessageID(message);
			log.fatal("Failed to marshal message - Ignoring", e);
		}
	}

	/**
	 * Reads the request body, unmarshals it and hands each message over to
	 * {@link #messageReceived(IMessage)}.
	 * @param is the request body
	 * @param contentLength its length, -1 if unknown (read to the end)
	 */
	public void performRead(InputStream is, int contentLength) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int b;
		while ((contentLength < 0 || body.size() < contentLength) && (b = is.read()) != -1) {
			body.write(b);
		}
		byte[] data = body.toByteArray();
		if (data.length == 0) {
			return;
		}
		try {
			List messages = getMarshaller().unmarshal(data, 0, data.length);
			getInfo().incomingData(data.length, messages.size());
			log.trace("<<< Data READ (" + data.length + " Bytes / " + messages.size() + " messages)");
			for (Iterator it = messages.iterator(); it.hasNext();) {
				messageReceived((IMessage) it.next());
			}
		} catch (MarshallingException e) {
			throw new IOException("Failed to unmarshal messages: " + e.getMessage());
		} catch (InterruptedException e) {
			throw new IOException("Interrupted while receiving messages");
		}
	}

	/**
	 * Writes the waiting messages from the current write position on.
	 * @return the number of bytes written
	 */
	public int performWrite(OutputStream os, int maxBytes) throws IOException {
		return ((HttpOutBuffer) getOutBuffer()).write(os, maxBytes);
	}

	public String getMIMEType() {
		return "application/octet-stream";
	}

	/**
	 * @return the bytes received of the message that is not complete yet
	 */
	public int getCurrentMessageBytesRead() {
		return getMarshaller().getUnmarshalPendingBytes();
	}
}
