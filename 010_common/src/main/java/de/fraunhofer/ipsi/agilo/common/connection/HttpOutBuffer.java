package de.fraunhofer.ipsi.agilo.common.connection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * <p>	OutBuffer of an HTTP connection. The client fetches the messages with its requests; each
 * 		request tells which messages it has received completely and how many bytes of the next one
 * 		(see {@link #setWritePosition(long, int)}).
 * <p>	Writing does not remove messages: a message is kept until a later request acknowledges it,
 * 		so a response that got lost is simply written again.
 */
public class HttpOutBuffer implements IConnectionOutBuffer {
	/** ConnectionInfo that is told about the written data */
	private ConnectionInfo	connInfo;
	/** Marshalled messages by ID */
	private TreeMap			messages	= new TreeMap();
	private long			lastAddedID	= -1;
	/** ID of the first message to write */
	private long			writeID		= 0;
	/** Bytes of that message the client has already received */
	private int				writeOffset	= 0;

	/**
	 * @param connInfo ConnectionInfo whose statistics are increased on every write
	 */
	public HttpOutBuffer(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}

	/**
	 * @param messageID the ID of the message; must be the ID of the last added message plus one
	 * @param message data of the message to add (serialized object)
	 */
	public synchronized void addMessage(long messageID, byte[] message) {
		if (message == null || message.length == 0) {
			throw new IllegalArgumentException("Message must not be null or empty");
		}
		if (messageID != lastAddedID + 1) {
			throw new IllegalArgumentException("MessageID invalid: expected "+(lastAddedID + 1)+" but was: "+messageID);
		}
		messages.put(new Long(messageID), message);
		lastAddedID = messageID;
	}

	public synchronized int getWaitingMessagesCount() {
		return messages.size();
	}

	public synchronized void clear() {
		messages.clear();
		lastAddedID = -1;
		writeID = 0;
		writeOffset = 0;
	}

	/**
	 * Drops the messages before the given one (the client has them) and lets the next write
	 * start at the given byte of that message.
	 * @param firstMessageToWrite ID of the first message the client has not received completely
	 * @param byteOffset bytes of that message the client has already received
	 */
	public synchronized void setWritePosition(long firstMessageToWrite, int byteOffset) {
		messages.headMap(new Long(firstMessageToWrite)).clear();
		writeID = firstMessageToWrite;
		writeOffset = byteOffset;
	}

	/**
	 * Writes the messages from the write position on, the last one possibly only in part.
	 * @param out stream to write to
	 * @param maxBytes the most bytes to write
	 * @return the number of bytes written
	 */
	public synchronized int write(OutputStream out, int maxBytes) throws IOException {
		int written = 0;
		int msgCount = 0;
		int offset = writeOffset;
		for (Iterator it = messages.tailMap(new Long(writeID)).values().iterator(); it.hasNext() && written < maxBytes;) {
			byte[] message = (byte[]) it.next();
			int length = Math.min(message.length - offset, maxBytes - written);
			out.write(message, offset, length);
			written += length;
			if (offset + length == message.length) {
				msgCount++;
			}
			offset = 0;
		}
		connInfo.outgoingData(written, msgCount);
		return written;
	}
}
