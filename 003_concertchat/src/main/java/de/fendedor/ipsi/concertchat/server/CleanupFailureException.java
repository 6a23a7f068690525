/*
 * Checked exception reporting a failed channel cleanup; one constructor keeps the underlying
 * cause.
 */
package de.fendedor.ipsi.concertchat.server;

public class CleanupFailureException extends Exception {

  public CleanupFailureException(String message) {
    super(message);
  }

  public CleanupFailureException(String message, Throwable cause) {
    super(message, cause);
  }
}
