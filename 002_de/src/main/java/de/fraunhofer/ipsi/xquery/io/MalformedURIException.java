/*
 * Checked exception with a message only; DocumentManager declares it for path arguments.
 */
package de.fraunhofer.ipsi.xquery.io;

public class MalformedURIException extends Exception {
	public MalformedURIException(String message) {
		super(message);
	}
}
