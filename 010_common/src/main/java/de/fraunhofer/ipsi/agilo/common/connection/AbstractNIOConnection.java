package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.marshalling.IMarshaller;
import de.fraunhofer.ipsi.agilo.common.marshalling.MarshallingException;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Base class for Connection implementations using NIO.
 */
public abstract class AbstractNIOConnection extends AbstractConnection {
    
    private static final ILogger log = LogFactory.getLogger(AbstractNIOConnection.class);
    
    /** Message size of a PING message (without connection ID as identifier) */
    protected static final int PING_MESSAGE_RAW_SIZE = 210;
    
    /** The channel this connection works with */
    protected SocketChannel channel;
    
    /** Size of a PING message including the current connection ID as identifier */
    private long pingMessageSize = PING_MESSAGE_RAW_SIZE;
    
    protected AbstractNIOConnection(final IMarshaller marshaller) {
        super(marshaller);
    }
        
    protected AbstractNIOConnection(final SocketChannel channel, final IMarshaller marshaller) {
        super(marshaller);
        setChannel(channel);
    }

    protected IConnectionOutBuffer createOutBuffer() {
        // The out buffer is built from the connection info, so the info must be set before this is
        // called.
        Assert.isTrue(getInfo() != null);
        return new NIOOutBuffer(getInfo());
    }
    
    protected void setID(String id) {
        super.setID(id);
        
        // The PING message carries the connection ID
        pingMessageSize = PING_MESSAGE_RAW_SIZE + id.length();
    }
    
    /**
     * Sets the channel this connection should operate on.
     * 
     * @param channel
     * @throws IllegalArgumentException if the channel is null
     */
    protected void setChannel(final SocketChannel channel) {
        if (channel == null) {
            throw new IllegalArgumentException("Channel must not be null");
        }
        this.channel = channel;
    }
    
    protected void doShutdown() {
        if (channel != null && channel.isOpen()) {
            try {
                log.trace("Closing channel: " + channel);
                // A failed close is only logged, so shutdown always continues.
                channel.close();
                log.debug("Channel closed");
            } catch (Exception e) {
                log.warn("### Failed to close SocketChannel: " + channel, e);
            }
        }
        else {
            log.debug("Shutdown: nothing to do: Channel is null");
        }
    }

    /**
     * Deletes message fragments that are partly in the outBuffer and partly in the marshaller.
     */
    protected final void deleteMessageFragments() {
        log.debug("Resetting marshaller and outBuffer (to remove any partly sent messages)");
        // Both are reset together, so no message stays half in the marshaller and half in the
        // buffer.
        getMarshaller().reset();
        ((NIOOutBuffer) getOutBuffer()).reset();
    }
    
    /**
     * This method and performWrite both lock this object, so queueing never interleaves with
     * copying or compacting the buffer.
     */
    public synchronized void doSendMessage(IMessage message) {
        try {
            final byte[] marshalledMsg = getMarshaller().marshal(message);
            // Framework messages are queued separately from user messages
            if (message instanceof IConnectionMessage) {
                ((NIOOutBuffer) getOutBuffer()).addFrameworkMessage(marshalledMsg);
            } else {
                // Messages are still queued while DISCONNECTED or TIMED_OUT and are kept for later
                // sending.
                getOutBuffer().addMessage(message.getID(), marshalledMsg);
            }
            // Ping messages are logged to the ping log
            ILogger logg = message instanceof PingMessage ? AbstractPingNIOConnection.pingLog : log;
            if (getStatus() == ConnectionStatus.DISCONNECTED || getStatus() == ConnectionStatus.TIMED_OUT) {
                logg.debug(">>>>>> [Connection " + getID() + "] Offline message stored: [" +
                		message.getID() + "] " + message);
            } else {
                logg.trace(">>>>>> [Connection " + getID() + "] Outgoing message queued: [" +
                		message.getID() + "] " + message);
            }
        } catch (MarshallingException e) {
            // A message that cannot be marshalled is dropped and only logged; its ID goes to the next.
            unsetMessageID(message);
            log.fatal("Failed to marshal message - Ignoring", e);
        }
    }
        
    
    // WRITE ABSTRACTION (best effort only)
    ///////////////////////////////////////
    
    
    /**
     * Writes as much data as possible to the channel.
     * 
     * @param bufWrite
     * @return Number of bytes that have been written
     * @throws IOException if the channel could not be written to
     */
    public synchronized long performWrite(final ByteBuffer bufWrite) throws IOException {
        // Quick exit if outBuffer is empty
        long msgCount = getOutBuffer().getWaitingMessagesCount();
        if (msgCount == 0) {
            // The hook runs even when nothing is queued, so idle subclasses can react, e.g. by
            // sending a ping.
            noBytesWritten();
            // there is nothing to send, so we let the invoker know by returning a value of 0 bytes
            return 0;
        }
        
        // clear, copy, flip: copying fills from position 0, then flip limits the write to the
        // copied bytes. Without the flip, the unused rest of the buffer would be sent.
        bufWrite.clear();
        NIOOutBuffer nioOutBuffer = (NIOOutBuffer) getOutBuffer();
        nioOutBuffer.copy(bufWrite);
        bufWrite.flip();

        int bytes = channel.write(bufWrite);
        // The channel can accept fewer bytes than were copied, even 0. Only the accepted count is
        // passed on, so the rest stays queued for the next call.
        int messages = nioOutBuffer.compact(bytes);
        if (bytes > 0) {
            bytesWritten(bytes, messages);
        } else {
            noBytesWritten();
        }
        return bytes;
    }

    /**
     * Template method for tracking a time-out.
     */
    protected void noBytesWritten() {
        // do nothing
    }
    
    /**
     * Updates the outgoing data statistics and logs the write.
     * All messages accepted by the channel are regarded sent.
     * 
     * @param bytes
     */
    protected synchronized void bytesWritten(final long bytes, final int messages) {
        getInfo().outgoingData(bytes, messages);
        getInfo().setMsgsOutWaiting(getOutBuffer().getWaitingMessagesCount());
        // A write of exactly pingMessageSize bytes that completes no counted message is logged as
        // a ping.
        if (bytes == pingMessageSize && messages == 0) {
            AbstractPingNIOConnection.pingLog.info("Ping sent (" + pingMessageSize + " Bytes)");
        } else {
            log.trace(">>> Data WRITTEN (" + bytes + " Bytes / " + messages + " messages)");
        }
    }
    
    
    //	 READ ABSTRACTION (best effort only)
    /////////////////////////////////////
    
    
    /**
     * Reads all incoming data, unmarshals it and hands each message over to
     * {@link #messageReceived(IMessage)}.
     * 
     * @throws IOException if the end of stream has been reached
     */
    public void performRead(final ByteBuffer bufRead) throws IOException {
        bufRead.clear();

        // Read the data
        int bytes = channel.read(bufRead);
        // A read of 0 bytes returns before preUnmarshal, so it does not count as incoming data.
        if (bytes == 0) {
            // Nothing to do
            return;
        }
        if (bytes == -1) {
            // End of stream reached
            log.info("### END OF STREAM reached - Throwing IOException");
            throw new IOException("End of Stream reached");
        }
        // This runs before unmarshalling, so any received bytes count as activity even if they
        // later fail to unmarshal.
        preUnmarshal();
        
        // Get byte[] from buffer
        bufRead.flip();
        if (!bufRead.hasRemaining()) {
            return;
        }
        try {
            final byte[] buf = getBytes(bufRead);
            // buf may be bufRead's own backing array. The marshaller must not keep it, because the
            // next read's clear() reuses that array.
            final List messages = getMarshaller().unmarshal(buf, 0, buf.length);

            // Calculate statistics
            final int msgCount = messages.size();
            // Connection messages are left out of the message statistics; the byte count includes
            // them.
            int statisticsMsgCount = countRealMessages(messages);
            getInfo().incomingData(bytes, statisticsMsgCount);
            // Example: if the last ID received by the remote side was 41, removal keeps messages
            // from ID 42 on.
            long firstMessageIDToSend = getMarshaller().getUnmarshalLastMsgReceivedID() + 1;
            ((NIOOutBuffer) getOutBuffer()).removeAcknowledgedMessages(firstMessageIDToSend);
            
            // A read of exactly pingMessageSize bytes holding one message is logged to the ping
            // log.
            ILogger logg = (bytes == pingMessageSize && msgCount == 1) ? AbstractPingNIOConnection.pingLog : log;
            logg.trace("<<< Data READ (" + bytes + " Bytes / " + msgCount + " messages)");
            
            for(int i = 0; i < msgCount; i++) {
                IMessage message = (IMessage) messages.get(i);
                messageReceived(message);
            }
        } catch (MarshallingException e) {
            log.fatal("Failed to unmarshal messages - Ignoring", e);
        } catch (InterruptedException e) {
            log.info("IOHandler interrupted while messageReceived()");
            // message receiving interrupted - so the data reading is over, too
            throw new ClosedByInterruptException();
        }
    }
    
    /**
     * Counts the messages in the given list that are not Connection messages.
     * 
     * @param messages
     * @return int
     */
    private int countRealMessages(List messages) {
        int realMessageCount = 0;
        for (int i = 0; i < messages.size(); i++) {
            IMessage msg = (IMessage) messages.get(i);
            if (!(msg instanceof IConnectionMessage)) {
                realMessageCount++;
            }
        }
        return realMessageCount;
    }

    /**
     * Gets the remaining bytes of the given buffer. The backing array is returned directly
     * only if it holds exactly the remaining bytes; otherwise they are copied to a new array.
     * 
     * @param bufRead Buffer to get the bytes from
     * @return Array of bytes from bufRead
     */
    private byte[] getBytes(final ByteBuffer bufRead) {
        // The array is only returned directly when it holds exactly the remaining bytes. In that
        // case the position is not advanced.
        if(bufRead.hasArray() && bufRead.arrayOffset() == 0 && bufRead.position() == 0
                && bufRead.limit() == bufRead.array().length) {
            return bufRead.array();
        }
        final int remainingBytes = bufRead.remaining();
        byte[] buf = new byte[remainingBytes];
        bufRead.get(buf, 0, buf.length);
        Assert.isTrue(bufRead.position() == bufRead.limit());
        return buf;
    }

    /**
     * Template method called directly before the unmarshalling takes place.
     */
    protected void preUnmarshal() {
        // Nothing to do
    }
    
    /**
     * Called when a message was received from the remote host.
     * 
     * @param message The received message.
     * @throws InterruptedException
     */
    protected void messageReceived(final IMessage message) throws InterruptedException {
        if (message instanceof RewindBufferRequest) {
            log.trace("RewindBufferRequest received: [" + message.getID() + "] " + message);
            // The request carries the peer's last received ID. Example: 7 rewinds the buffer to ID
            // 8.
            rewindOutBuffer(((RewindBufferRequest) message).getLastReceivedID() + 1);
        }
        else {
            super.messageReceived(message);
        }
    }
    
    /**
     * Rewinds the OutBuffer to the given message ID.
     * 
     * @param rewindToID The ID of the first message not to be removed
     */
    protected final void rewindOutBuffer(long rewindToID) {
        log.debug("Rewinding outBuffer to ID " + rewindToID);
        ((NIOOutBuffer) getOutBuffer()).rewind(rewindToID);
    }

    /**
     * Template method that is called whenever a message is received that was not expected.
     * Requests the remote side to rewind its buffer.
     */
    protected void processUnregularMessage(final IMessage message) {
        log.debug("Unregular message received: [" + message.getID() + 
                "] but expected ID " + (getLastReceivedID() + 1));
        // The peer rewinds to this ID + 1 and resends from there.
        sendMessage(new RewindBufferRequest(getLastReceivedID()));
    }

}
