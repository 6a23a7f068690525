package de.fraunhofer.ipsi.xquery.io;

/**
 * Error while reading input
 */
public class InputException extends Exception {

	/**
	 * Constructs a <code>InputException</code> with the specified
	 * detailed message.
	 * @param message <code>String</code> with an error message.
	 */
	public InputException(String message){
		// Carries only a message; no cause is kept.
		super(message);
	}
}
