/*
 * Signals adapter load or evaluate failures; unchecked, because BumbleBeeException extends
 * RuntimeException.
 */
package bumblebee;

/**
 * Exception raised by an adapter.
 */
public class AdapterException extends BumbleBeeException {

  public AdapterException(String message, Throwable cause) {
    super(message, cause);
  }

  public AdapterException(String message) {
    super(message);
  }

}
