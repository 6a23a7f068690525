package bumblebee;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Send the test results to a string.
 */
public class SilentReporter extends AbstractReporter {

  /**
   * No reference to the buffer is kept, so the output cannot be read back.
   */
  protected PrintWriter getWriter() {
    if (out == null) {
      // Write to an in-memory buffer so nothing reaches the console.
      out = new PrintWriter(new StringWriter(), true/*auto flush*/);
    }
    return out;
  }

}
