/*
 * Console reporter over AbstractReporter. It adds blank lines around errors and failures and
 * prints each failure's root message, cut to 1024 characters. After a summary with failures, it
 * points to the log file. Its writer goes to System.err and is created on first use, which is also
 * when the environment check runs.
 */
package bumblebee;

import java.io.File;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * Writes test results to standard error.
 */
public class ConsoleReporter extends AbstractReporter {

  public ConsoleReporter(Properties newProperties) {
    super(newProperties);
  }

  public void error(String message, Throwable throwable) {
    newLine();
    super.error(message, throwable);
    writeRootMessage(throwable);
    newLine();
  }

  protected void printFailed(TestCase2 testCase) {
    newLine();
    super.printFailed(testCase);

    Iterator iterator = testCase.getFailures().iterator();
    while (iterator.hasNext()) {
      Throwable throwable = (Throwable) iterator.next();
      writeRootMessage(throwable);
      newLine();
    }
  }

  private void writeRootMessage(Throwable throwable) {
    String msg = rootMessage(throwable);
    // A longer message is cut: a 1500-character message keeps its first 1024 characters plus a
    // pointer to the log file.
    int LIMIT = 1024;
    if (msg.length() > LIMIT) {
      msg = msg.substring(0, LIMIT) + "... TRIMMED: See " + getLogPath() + " for the remainder.";
    }
    printLine("(" + msg + ")");
    return;
  }

  protected void printSuiteSummary(Statistics stats) {
    super.printSuiteSummary(stats);
    newLine();
    // Only failures add the pointer; errors alone don't.
    if (stats.getTotalFailed() > 0) {
      newLine();
      printLine("(See " + getLogPath() + " for failure details.)");
    }
    newLine();
  }

  private void verifyEnvironment() {
    BitSet flags = new BitSet();

    if (Verifier.verify(flags, flags)) {
      System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
      System.exit(1);
    }

    if (!Verifier.verify(LicenseManager.getErrorFlags(), LicenseManager.getValidationFlags())) {
      System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
      System.exit(1);
    }
  }

  protected PrintWriter getWriter() {
    // Runs once, on the first write, since out stays set afterwards; a failed check exits with
    // status 1.
    if (out == null) {
      out = new PrintWriter(System.err, true/*auto flush*/);
      verifyEnvironment();
    }
    return out;
  }

  private String getLogPath() {
    // Uses the same directory property and default '.' as FileLogger, so this names the file that
    // logger writes.
    String path = properties.getProperty(BumbleBeeConfig.logDirectoryKey, ".");
    StringBuffer buffer = new StringBuffer();
    buffer.append(path);
    buffer.append(File.separator);
    buffer.append(BumbleBeeConfig.logKey);
    return buffer.toString();
  }

}
