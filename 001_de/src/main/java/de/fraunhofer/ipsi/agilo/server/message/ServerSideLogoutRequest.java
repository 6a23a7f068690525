package de.fraunhofer.ipsi.agilo.server.message;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Message that requests a logout caused by a Throwable.
 */
public final class ServerSideLogoutRequest extends AbstractMessage {

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -6834159229667733261L;
	private Throwable cause;
	private boolean fatalThrowable;
	
	/**
	 * Creates a new message with a specified Throwable as the
	 * cause of the logout request.
	 * 
	 * @param cause the Throwable that caused this logout request.
	 * @param fatalThrowable whether the Throwable seems to be fatal.
	 */
	public ServerSideLogoutRequest(Throwable cause, boolean fatalThrowable) {
		this.cause = cause;
		this.fatalThrowable = fatalThrowable;
		// Server-generated message, so it carries ID 0.
		setID(0L);
	}

	public Throwable getCause() {
		return cause;
	}
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.message.IMessage#getPriority()
	 */
	public int getPriority() {
		// A fixed priority of 100 for all logout requests.
		return 100; 
	}
	
	/**
	 * Whether the Throwable seems to be fatal.
	 * 
	 * @return whether the Throwable seems to be fatal.
	 */
	public boolean isFatalThrowable() {
		return fatalThrowable;
	}
	
	public String toString() {
		// With a null cause, only the base text and ": " are printed.
		return super.toString() + ": " + (cause != null ? cause.toString() : "");
	}
}
