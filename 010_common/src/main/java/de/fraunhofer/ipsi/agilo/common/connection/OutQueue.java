package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/** 
 * <p>	This queue acts as a normal queue, but in addition, it provides a way of forward copying the
 * 		messages to a ByteBuffer, and calculating the number of messages "written" from that buffer.
 * @see de.fraunhofer.ipsi.agilo.common.connection.NIOOutBuffer
 */
class OutQueue {
	private static final ILogger	log			= NIOOutBuffer.log;
	/**
	 * This one instance is shared by every call that returns nothing written, so callers must not
	 * change it.
	 */
	private static final int[]		NOTHING_WRITTEN	= { 0, 0 };
	private boolean					isFrameworkQueue;
	/**
	 * Message ID (Long) to byte[]. The ascending key order lets headMap() select every
	 * acknowledged message at once.
	 */
	private TreeMap					queue		= new TreeMap();
	/** msgID (messageID) of the next message to be copied */
	private long					msgID;
	/** Position inside message <code>msgID</code> from which the message has to be copied next */
	private int						msgPos;
	/**
	 * -1 after clear(), so the first added message gets ID 0.
	 */
	private long					lastAddedID;
	/**
	 * -1 means no rewind is pending.
	 */
	private long					rewindToMsgID;
	/**
	 * Position at the start of the last copy. getMessagesWritten() returns here and then advances
	 * by the bytes actually written.
	 */
	private long					oldCopyID;
	private int						oldCopyPos;
	private int						bytesCopied;
	/**
	 * These two lists run in parallel: the ID and the copied byte count of each message finished
	 * in the last copy. A message left unfinished by a full buffer is not listed.
	 */
	private ArrayList				messageIDsInByteBuffer		= new ArrayList();
	private ArrayList				messageLengthsInByteBuffer	= new ArrayList();
	private ConnectionInfo			connInfo;
	
	/**
	 * Create a new OutQueue for use in Non-Blocking I/O Connections.
	 * @param frameworkQueue determines whether this OutQueue is the framework queue
	 * (responsible for framework messages), whose messages are removed as soon as they
	 * have been written completely
	 * @param connectionInfo ConnectionInfo in order to be able to increase
	 * statistics when data has been sent
	 */
	OutQueue(boolean frameworkQueue, ConnectionInfo connectionInfo) {
		this.isFrameworkQueue = frameworkQueue;
		this.connInfo = connectionInfo;
		clear();
	}
	
	/**
	 * Add a message to the OutQueue under the next message ID.
	 */
	void add(byte[] message) {
		lastAddedID++;
		queue.put(new Long(lastAddedID), message);
		// msgID -1 marks a queue that has never held a message. The first add points it at ID 0,
		// which is the ID just assigned.
		if (msgID == -1) {
			msgID = 0;
		}
	}
	
	/**
	 * Clears the complete queue and resets all internal variables (e.g. message ID, 
	 * position etc.).
	 */
	void clear() {
		queue.clear();
		messageIDsInByteBuffer.clear();
		messageLengthsInByteBuffer.clear();
		msgID = -1;
		msgPos = 0;
		lastAddedID = -1;
		rewindToMsgID = -1;
		oldCopyID = 0;
		oldCopyPos = 0;
	}
	
	/**
	 * Resets the position inside the current message back to the beginning of that message.
	 */
	void reset() {
		msgPos = 0;
	}
	
	int size() {
		return queue.size();
	}
	
	long getLastAddedID() {
		return lastAddedID;
	}
	
	/**
	 * Rewind this OutQueue to the first unacknowledged message (i.e. set the message ID to the first
	 * unacknowledged message). This method is used to resend all messages between
	 * <code>firstMessageIDToSend</code> and the message currently being sent. The rewind is
	 * performed later by {@link #performRewindIfNecessary()}.
	 * @param firstMessageIDToSend ID of the first message left to send now
	 * @see de.fraunhofer.ipsi.agilo.common.connection.NIOOutBuffer#rewind(long)
	 */
	void rewind(long firstMessageIDToSend) {
		// A rewind may only move backwards from the current copy position.
		Assert.isTrue(msgID == -1 || firstMessageIDToSend <= msgID, "Expected messageID that is <= "+msgID+" but was "+firstMessageIDToSend);
		if (queue.isEmpty()) {
			log.debug("Ignoring rewind - No messages in OutBuffer");
			return;
		}
		Long firstMessageInBuffer = (Long) queue.firstKey();
		// Messages below the first key were already acknowledged and removed, so they cannot be
		// sent again.
		if (firstMessageIDToSend < firstMessageInBuffer.longValue()) {
			log.debug("Ignoring rewind to already ACK'ed (and deleted) message - first message in buffer: "+firstMessageInBuffer);
			return;
		}
		// Everything before the rewind target counts as acknowledged.
		removeAcknowledgedMessages(firstMessageIDToSend);
		log.debug("Rewinding buffer to ID "+firstMessageIDToSend);
		rewindToMsgID = firstMessageIDToSend;
	}
	
	/**
	 * Remove messages from the queue after they have been acknowledged.
	 * @param firstMessageIDToSend ID of the first message to send now - with this ID it can be
	 * determined which messages have been acknowledged and can therefore be removed from the OutBuffer.
	 * If <code>firstMessageIDToSend</code> is higher than <code>msgID</code>, the position is reset
	 * and the bytes of the removed messages are added to the statistics.
	 */
	void removeAcknowledgedMessages(long firstMessageIDToSend) {
		boolean movedForward = false;
		if (msgID >= 0)	{
			// The peer acknowledged past the current copy position. The partial offset is dropped,
			// and msgID moves to the first message still to send.
			if (firstMessageIDToSend > msgID) {
				log.warn("Weird - Removing messages that seem to have been written before an IOException: firstMessageIDToSend = "+firstMessageIDToSend+", msgID = "+msgID);
				movedForward = true;
				reset();
				msgID = firstMessageIDToSend;
				log.info("Position was set back to zero, i.e. next message to be sent is: "+firstMessageIDToSend+";0");
			}
			
			// --== Remove messages < firstMessageIDToSend from the buffer ==--
			SortedMap acknowledgedMessages = queue.headMap(new Long(firstMessageIDToSend));
			// The count is read before clear() empties the view.
			int ackMessageCount = acknowledgedMessages.size();
			// --== Increase bytes sent statistics ==--
			if (movedForward && this.connInfo != null) {
				int byteCount = 0;
				Iterator ackMsgIterator = acknowledgedMessages.keySet().iterator();
				while (ackMsgIterator.hasNext()) {
					Long mID = (Long) ackMsgIterator.next();
					byteCount += ((byte[])acknowledgedMessages.get(mID)).length;
				}
				this.connInfo.outgoingData(byteCount, ackMessageCount);
			}
			acknowledgedMessages.clear();
			if (ackMessageCount > 0) {
				log.debug("Removed "+ackMessageCount+" acknowledged messages ("+queue.size()+" messages left)");
			}
			else {
				log.trace("Removed no messages (no messages with ID < "+firstMessageIDToSend+")");
			}
		}
		else {
			log.trace("Removed no messages (no messages have been sent)");
		}
	}
	
	void initCopying() {
		bytesCopied = 0;
		oldCopyID = msgID;
		oldCopyPos = msgPos;
		messageIDsInByteBuffer.clear();
		messageLengthsInByteBuffer.clear();
	}
	
	void continueMessage(ByteBuffer buffer) {
		Assert.isTrue(!queue.isEmpty(), "Trying to continue message but no messages available?!?");
		Assert.isTrue(msgID >= 0, "Trying to continue message but msgID not set?!?");
		Assert.isTrue(msgPos >= 0, "Trying to continue message but msgPos not set?!?");
		Assert.isTrue(buffer.hasRemaining(), "Weird - Buffer was not full but now it is");
		log.trace("Continuing to copy message "+msgID+" at position "+msgPos);
		Long msgIDL = new Long(msgID);
		byte[] message = (byte[]) queue.get(msgIDL);
		int spaceInBuffer = buffer.remaining();
		if (message == null) {
			log.fatal("@@@@@ Message is null!!!!!!!!!!!!! (wanted to continue message "+msgID+")");
		}
		
		// Only the part from msgPos onward is still unsent.
		int remainingBytes = message.length-msgPos;
		if (spaceInBuffer < remainingBytes) {
			buffer.put(message, msgPos, spaceInBuffer);
			log.trace(" -> Copied part of continued message "+msgID+" ("+spaceInBuffer+" of "+message.length+" bytes)");
			Assert.isTrue(buffer.remaining() == 0, "Weird - Buffer is full but has no remaining bytes?!?");
			// This is an assignment, not an addition, because continueMessage() is the first step
			// after initCopying().
			bytesCopied = spaceInBuffer;
			msgPos += spaceInBuffer;
		}
		else {
			buffer.put(message, msgPos, remainingBytes);
			log.trace(" -> Copied rest of continued message "+msgID+" ("+remainingBytes+" of "+message.length+" bytes)");
			// add messageID and length of message to the 2 lists. These lists are used to move the pointers to the first (incompletely written) message when compacting.
			messageIDsInByteBuffer.add(msgIDL);
			// Only the bytes placed in this buffer are recorded, so compaction matches the buffer
			// contents.
			messageLengthsInByteBuffer.add(new Integer(remainingBytes));
			bytesCopied = remainingBytes;
			msgID++;
			msgPos = 0;
		}
		log.trace("Next message to be copied is: "+msgID+";"+msgPos);
	}
	
	void performRewindIfNecessary() {
		Assert.isTrue(!insideMessage());
		// --== Rewind (make msgID refer to an older message) ==--
		if (rewindToMsgID >= 0) {
			log.debug("Now performing rewind: Updating msgID: "+msgID+" --> "+rewindToMsgID);
			msgID = rewindToMsgID;
			// oldCopyID is moved as well, so getMessagesWritten() counts from the rewound message.
			this.oldCopyID = rewindToMsgID;
			rewindToMsgID = -1;
		}
	}
	
	boolean insideMessage() {
		// msgPos 0 means a message boundary.
		return msgPos > 0;
	}
	
	/**
	 * Fill the buffer with the messages the queue consists of. Note that messages copied to the
	 * byte buffer are not removed here!!! They get removed by removeAcknowledgedMessages(),
	 * or by getMessagesWritten() for the framework queue.
	 * @param buffer ByteBuffer that is filled with the messages currently inside the queue
	 */
	void copy(ByteBuffer buffer) {
		Assert.isTrue(!insideMessage());
		if (!buffer.hasRemaining()) {
			log.trace("Cannot fill buffer (buffer is still full)");
			return;
		}
		if (queue.isEmpty()) {
			return;
		}
		// msgID greater than lastAddedID means every message has already been copied.
		if (msgID <= lastAddedID) {
			copyMessages(buffer);
		}
	}
	
	/**
	 * Copy the messages from the queue that have not been handled yet ({@link #copy(ByteBuffer) copy(ByteBuffer)})
	 * into the ByteBuffer.
	 * @param buffer ByteBuffer that is filled with the messages
	 */
	private void copyMessages(ByteBuffer buffer) {
		Assert.isTrue(!insideMessage(), "Inside message but copy() called and buffer is not full?!?");
		while (buffer.hasRemaining() && msgID <= lastAddedID) {
			Long msgIDL = new Long(msgID);
			byte[] message = (byte[]) queue.get(msgIDL);
			int spaceInBuffer = buffer.remaining();
			if (message == null) {
				log.fatal("@@@@@ Message is null!!! (wanted to copy message "+msgID+")");
			}
			
			// A message that does not fit is not added to the lists. getMessagesWritten() handles
			// it after its loop.
			if (spaceInBuffer < message.length) {
				buffer.put(message, msgPos, spaceInBuffer);
				log.trace(" -> Copied part of message "+msgID+" ("+spaceInBuffer+" of "+message.length+" bytes)");
				Assert.isTrue(buffer.remaining() == 0, "Weird - Buffer is full but has no remaining bytes?!?");
				// This adds to any bytes from continueMessage() on this queue in the same copy.
				bytesCopied += spaceInBuffer;
				msgPos += spaceInBuffer;
			}
			else {
				buffer.put(message, msgPos, message.length);
				log.trace(" -> Copied message "+msgID+" ("+message.length+" bytes)");
				// add messageID and length of message to the 2 lists. These lists are used to move the pointers to the first (incompletely written) message when compacting.
				messageIDsInByteBuffer.add(msgIDL);
				messageLengthsInByteBuffer.add(new Integer(message.length));
				bytesCopied += message.length;
				msgID++;
				msgPos = 0;
			}
		}
		log.trace("Next message to be copied is: "+msgID+";"+msgPos);
	}
	
	int getBytesCopied() {
		return this.bytesCopied;
	}
	
	/**
	 * <i>DO NOT CALL from elsewhere as this method relies on the rest of the flow! See
	 * NIOOutBuffer#compact(int) for details!</i>
	 * Determine the number of messages written in this OutQueue and move the position to where
	 * writing has to continue. In the framework queue, fully written messages are removed.
	 * @param bytesWritten number of bytes of this queue's copied data that have been written
	 * @return message count and byte count of the written data, or
	 * {@link #NOTHING_WRITTEN NOTHING_WRITTEN} if nothing was written
	 * @see de.fraunhofer.ipsi.agilo.common.connection.NIOOutBuffer#compact(int) NIOOutBuffer.compact(int)
	 */
	int[] getMessagesWritten(int bytesWritten) {
		Assert.isTrue(bytesCopied > 0);	// simply a sanity check
		
		// Bytes that were copied but not written will be copied again, starting from the restored
		// position.
		msgID = oldCopyID;	// reset msgID and msgPos as this method is to tell where to (re-)start writing next message
		msgPos = this.oldCopyPos;

		if (bytesWritten == 0) {
			log.trace("No bytes written -> no messages written");
			return NOTHING_WRITTEN;
		}
		else {
			log.trace("Counting messages that have been written (completely) (bytesWritten: "+bytesWritten+")");
		}
		
		int byteCount = 0;
		int msgCount = 0;
		// iterate over all messages copied completely to the ByteBuffer
		for (int i=0; i < messageIDsInByteBuffer.size(); i++) {
			long mID = ((Long) messageIDsInByteBuffer.get(i)).longValue();
			int messageLength = ((Integer) messageLengthsInByteBuffer.get(i)).intValue();
			// Example: listed lengths 10 and 20 with 25 bytes written. The first message counts as
			// complete, and the second gets msgPos += 15.
			if (byteCount+messageLength <= bytesWritten) {
				byteCount += messageLength;
				msgCount++;
				
				msgID = mID+1;	// the next message to write is the one after this message
				msgPos = 0;
				
				if (isFrameworkQueue) {
					log.trace(" -> Framework message "+mID+" written completely ("+messageLength+" bytes) - Removing it");
					// Only framework messages are removed here. Normal messages wait for
					// removeAcknowledgedMessages().
					this.queue.remove(new Long(mID));
				}
				else {
					log.trace(" -> Message "+mID+" written completely ("+messageLength+" bytes)");
				}
			}
			else {
				int msgBytesWritten = bytesWritten-byteCount;
				byteCount += msgBytesWritten;
				log.trace(" -> Message "+mID+" written partially ("+msgBytesWritten+" bytes)");
				
				msgID = mID;	// continue writing inside this message next time
				// If this is the continued first message, msgPos still holds its old offset, so
				// the sum is absolute. Example: continued from 40 with 15 written gives 55.
				msgPos += msgBytesWritten;
				break;
			}
		}
		
		// --- handle last partially copied message ---
		if (byteCount < bytesWritten && msgID <= lastAddedID) {	// the message was only partially copied to the ByteBuffer, so it is not in the lists above
			int msgBytesWritten = bytesWritten-byteCount;
			byteCount += msgBytesWritten;
			msgPos += msgBytesWritten;
			log.trace(" -> Partially copied message "+msgID+" written partially ("+msgBytesWritten+" bytes)");
		}
		
		log.debug("Written: "+msgCount+" messages, "+byteCount+" bytes");
		log.debug("Next message to copy: "+msgID+";"+msgPos);
		return new int[] { msgCount, byteCount };
	}
}
