/*
 * Base unchecked exception for BumbleBee errors, so callers need not declare it; AdapterException
 * derives from it.
 */
package bumblebee;

/**
 * Base exception for errors within BumbleBee.
 */
public class BumbleBeeException extends RuntimeException {

  public BumbleBeeException(String message, Throwable cause) {
    super(message, cause);
  }

  public BumbleBeeException(String message) {
    super(message);
  }

  public BumbleBeeException(Throwable cause) {
    super(cause);
  }

}
