package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogContext;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.nio.ByteBuffer;

/** 
 * <p>	A NIO OutBuffer is a special OutBuffer that operates on ByteBuffers instead of Socket streams.
 * 		This way of working with ByteBuffers is required for non-blocking I/O (NIO).
 * <p>	Be aware of the fact that the NIO OutBuffer does not remove messages when copying them. It only
 * 		marks them as processed by "moving the pointer" forward - see {@link #copy(ByteBuffer) copy(ByteBuffer)}.
 * 		This is the reason why the next call to {@link #copy(ByteBuffer) copy(ByteBuffer)} may start
 * 		with a message that was only partly processed by the previous call.
 * <p>	Framework messages are removed by {@link #compact(int) compact(int)} once they have been written
 * 		completely; normal messages are removed by {@link #removeAcknowledgedMessages(long)}.
 */
public class NIOOutBuffer implements IConnectionOutBuffer {
	static final ILogger	log		= LogFactory.getLogger(NIOOutBuffer.class);
	/** OutQueue for framework messages */
	private OutQueue		fwk;
	/** OutQueue for "normal" messages */
	private OutQueue		msg;
	
	/**
	 * Create a new NIO OutBuffer
	 * @param connInfo ConnectionInfo that is passed to the two queues the NIO OutBuffer consists of
	 * so they can increase statistics
	 */
	public NIOOutBuffer(ConnectionInfo connInfo) {
		// The framework queue is built with true so its messages are dropped as soon as they are
		// fully written; normal messages stay until they are acknowledged.
		fwk = new OutQueue(true, connInfo);
		msg = new OutQueue(false, connInfo);
	}
	
	/**
	 * Clear the NIO OutBuffer, i.e. throw away all framework and normal messages.
	 */
	public synchronized void clear() {
		fwk.clear();
		msg.clear();
	}
	
	/**
	 * Add a new normal message to the NIO OutBuffer.
	 * @param messageID the ID of the message; must be the ID of the last added message plus one
	 * @param message data of the message to add (serialized object)
	 */
	public synchronized void addMessage(long messageID, byte[] message) {
		if (message == null || message.length == 0) {
			throw new IllegalArgumentException("Message must not be null or empty");
		}
		// The queue numbers messages itself by incrementing lastAddedID, so this check keeps the
		// caller's IDs equal to the queue keys. After clear() lastAddedID is -1, so the first ID
		// must be 0.
		if (messageID != msg.getLastAddedID()+1) {
			throw new IllegalArgumentException("MessageID invalid: expected "+(msg.getLastAddedID()+1)+" but was: "+messageID);
		}
		msg.add(message);
		log.debug("Normal message added (ID "+messageID+", "+message.length+" bytes)");
	}
	
	/**
	 * Add a new framework message to the NIO OutBuffer. Framework messages are copied before
	 * normal messages.
	 * @param message data of the message to add (serialized object)
	 */
	synchronized void addFrameworkMessage(byte[] message) {
		if (message == null || message.length == 0) {
			throw new IllegalArgumentException("Framework message must not be null or empty");
		}
		fwk.add(message);
		log.debug("Framework message added (ID "+fwk.getLastAddedID()+", "+message.length+" bytes)");
	}
	
	/**
	 * Rewind the normal message queue to the first unacknowledged message (i.e. set the message ID to
	 * the first unacknowledged message). This is used to resend all messages between
	 * <code>firstMessageIDToSend</code> and the message currently being sent.
	 * The rewind itself is performed on the next {@link #copy(ByteBuffer) copy(ByteBuffer)} once
	 * the framework queue is on a message boundary.
	 * @param firstMessageIDToSend ID of the first message left to send now
	 */
	public synchronized void rewind(long firstMessageIDToSend) {
		// This only records the target. msgID is switched later in copy(), at a point where
		// neither queue is in the middle of a message.
		msg.rewind(firstMessageIDToSend);
	}
	
	/**
	 * Remove normal messages from the queue after they have been acknowledged.
	 * @param firstMessageIDToSend ID of the first message to send now - with this ID it can be
	 * determined which messages have been acknowledged and can therefore be removed from the OutBuffer.
	 * @see de.fraunhofer.ipsi.agilo.common.connection.OutQueue#removeAcknowledgedMessages(long) OutQueue.removeAcknowledgedMessages(long)
	 */
	public synchronized void removeAcknowledgedMessages(long firstMessageIDToSend) {
		msg.removeAcknowledgedMessages(firstMessageIDToSend);
	}
	
	/**
	 * Resets the NIO OutBuffer by moving the position inside the current message of both
	 * queues back to the beginning of that message.
	 */
	public synchronized void reset() {
		msg.reset();
		fwk.reset();
	}
	
	/**
	 * Get the number of messages waiting in the OutBuffer.
	 * <p>	Note that this method returns the total number of messages in the NIO OutBuffer - i.e. both
	 * 		messages waiting to be copied to a ByteBuffer and messages already copied to a ByteBuffer, but
	 * 		not yet removed.
	 * @return number of messages waiting
	 */
	public synchronized int getWaitingMessagesCount() {
		return msg.size()+fwk.size();
	}
	
	/**
	 * Get the number of framework messages waiting in the OutBuffer.
	 * @return number of framework messages waiting
	 */
	public synchronized int getWaitingFwkMessagesCount() {
		return fwk.size();
	}
	
	/**
	 * Copies data from the NIO OutBuffer (i.e. messages that have not been copied before using
	 * <code>copy(ByteBuffer)</code>) into a ByteBuffer. A partially copied message is continued first;
	 * after a continued normal message nothing else is copied, otherwise framework messages are
	 * copied, then normal messages.
	 * <p>	The NIO OutBuffer does not delete messages that have been copied to a ByteBuffer.
	 * @param buffer ByteBuffer that is filled with the messages currently inside the NIO OutBuffer
	 * @see #compact(int)
	 */
	synchronized void copy(ByteBuffer buffer) {
		LogContext.push("COPY");
		log.debug("Start copying messages (there is space for "+buffer.remaining()+" bytes)");
		// remember the current positions of both queues
		fwk.initCopying();
		msg.initCopying();
		
		// fwk
		if (fwk.insideMessage()) {	// i.e. if fwk.msgPos > 0
			LogContext.push("FWK");
			// Unfinished bytes are sent before anything else. Framework bytes come before normal
			// ones, so the two messages never interleave on the wire.
			fwk.continueMessage(buffer);
			LogContext.pop();
		}
		else if (msg.insideMessage()) {	// only call msg if fwk is on message boundary because otherwise fwk must be written before msg!
			LogContext.push("MSG");
			msg.continueMessage(buffer);
			LogContext.pop();
			// compact() counts the framework bytes first, so nothing follows a continued normal
			// message in the same buffer.
			LogContext.pop();
			return;
		}
		
		// Every return must pop exactly once, to balance the COPY push above.
		if (!buffer.hasRemaining()) {
			log.trace("Buffer is now full");
			LogContext.pop();
			return;
		}
		
		// A continued message either fills the buffer, which returned above, or is finished. So
		// both queues are on a message boundary here.
		Assert.isTrue(!fwk.insideMessage());
		Assert.isTrue(!msg.insideMessage());
		
		// Now start framework messages first because they should be sent before the normal messages
		LogContext.push("FWK");
		fwk.copy(buffer);
		LogContext.pop();
		
		if (!buffer.hasRemaining()) {
			log.trace("Buffer is now full");
			LogContext.pop();
			return;
		}
		
		// Changing msgID is only done on a boundary, so a half-sent normal message is never cut
		// off. Because the buffer still has space, fwk has also copied everything it holds.
		msg.performRewindIfNecessary();	// fwk is on message boundary now - let's perform a rewind for msg now!
		
		// Now for the normal messages...
		LogContext.push("MSG");
		msg.copy(buffer);
		LogContext.pop();
		
		// Both counters were zeroed by initCopying(), so this is the byte count of this call only.
		int bytesCopied = fwk.getBytesCopied() + msg.getBytesCopied();
		log.debug("Bytes copied to ByteBuffer: "+bytesCopied);
		LogContext.pop();
	}
	
	/**
	 * <i>DO NOT CALL from elsewhere as this method relies on the rest of the flow!</i><br>
	 * Calculate how many messages and bytes of the last {@link #copy(ByteBuffer) copy(ByteBuffer)}
	 * have been written, and move the positions of both queues accordingly. Framework messages that
	 * have been written completely are removed from the buffer; normal messages stay until they are
	 * acknowledged.
	 * @param bytesWritten number of bytes of the ByteBuffer that have been written
	 * @return the number of normal messages written completely
	 */
	synchronized int compact(int bytesWritten) {
		int msgCount = 0;
		int byteCount = 0;
		int fwkMsgCount = 0;
		LogContext.push("COMPACT");
		log.trace("Counting messages written (bytes written: "+bytesWritten+")");
		// fwk
		if (fwk.getBytesCopied() > 0) {
			LogContext.push("FWK");
			log.trace(">> Counting written framework messages...");
			int[] written = fwk.getMessagesWritten(bytesWritten);
			log.trace(">> ..."+written[0]+" framework messages written completely ("+written[1]+" bytes)");
			LogContext.pop();
			msgCount += written[0];
			fwkMsgCount = written[0];
			byteCount += written[1];
			Assert.isTrue(written[1] <= fwk.getBytesCopied(), "More fwk bytes written than copied?!?");
		}
		// msg
		if (msg.getBytesCopied() > 0) {
			LogContext.push("MSG");
			log.trace(">> Determining number of written messages...");
			// Normal messages get only the bytes that were not already attributed to framework
			// messages.
			int[] written = msg.getMessagesWritten(bytesWritten-byteCount);	// subtract byteCount which is already processed
			log.trace(">> ..."+written[0]+" normal messages written completely ("+written[1]+" bytes)");
			LogContext.pop();
			msgCount += written[0];
			byteCount += written[1];
			Assert.isTrue(written[1] <= msg.getBytesCopied(), "More msg bytes written than copied?!?");
		}
		
		Assert.isTrue(msgCount >= 0);
		// Every byte reported as written must belong to exactly one queue.
		Assert.isTrue(byteCount == bytesWritten, "Not all bytes counted. Expected "+bytesWritten+" but was "+byteCount);
		Assert.isTrue(byteCount <= (fwk.getBytesCopied()+msg.getBytesCopied()), "More bytes written than copied?!?");
		
		log.debug("Written: "+msgCount+" messages, "+byteCount+" bytes");
		LogContext.pop();
		// msgCount also holds framework messages for the log line. Example: 2 framework and 3
		// normal messages written logs 5 and returns 3.
		msgCount -= fwkMsgCount;
		return msgCount;
	}
}
