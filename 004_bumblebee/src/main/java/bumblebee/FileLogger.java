/*
 * Writes a detailed result log to a file named by BumbleBeeConfig.logKey in the configured log
 * directory. Each file, test and error section starts with a separator line. Failed tests add the
 * query, the actual output, every expected result and each failure; errors add the root message
 * and stack trace. reportResults writes the summary and closes the writer. If the file can't be
 * opened, a warning goes to standard error and the log goes to an in-memory buffer instead.
 */
package bumblebee;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

public class FileLogger extends AbstractReporter {

  public FileLogger(Properties newProperties) {
    super(newProperties);
  }

  public void fileStarted(String name) {
    printSeparator();
    super.fileStarted(name);
  }

  public void error(String message, Throwable throwable) {
    printSeparator();
    newLine();
    super.error(message, throwable);
    newLine();
    printLine("Error Message: ");
    printLine(rootMessage(throwable));
    newLine();
    printLine("Error Trace: ");
    printLine(stackTraceOf(throwable));
    newLine();
  }

  protected void printBanner() {
    printSeparator();
    super.printBanner();
    newLine();
    printSeparator();
    newLine();
    printLine("Test Result Log");
    newLine();
    writeTimestamp();
    newLine();
  }

  public void testFinished(TestCase2 testCase) {
    printSeparator();
    newLine();
    super.testFinished(testCase);
    writeTestDetails(testCase);
    newLine();
  }

  public void testDisabled(TestCase2 testCase) {
    printSeparator();
    newLine();
    printRaw("Disabled -> Test (" + testCase.getName() + "): " + testCase.getDescription());

    String name = testCase.getName();
    TestSelector selector = testCase.getSelector();

    // The test's own setting wins; the 'all' setting is used only when 'all' is disabled and has a
    // non-empty setting. Any setting found is printed in parentheses after the description.
    String setting = "";
    if (!"".equals(selector.getSetting(name))) {
      setting = selector.getSetting(name);
    } else if (selector.isNamedDisabled("all") && !"".equals(selector.getSetting("all"))) {
      setting = selector.getSetting("all");
    }

    if (!"".equals(setting)) {
      printLine(" (" + setting + ")");
    }

    newLine();
  }

  public void reportResults(Statistics stats) {
    printSeparator();
    super.printSuiteSummary(stats);
    // out stays set to the closed writer, so later getWriter calls don't reopen the file.
    closeWriter();
  }

  protected void printFailed(TestCase2 testCase) {
    super.printFailed(testCase);
  }

  protected void writeTestDetails(TestCase2 testCase) {
    if (testCase.isFailed()) {
      newLine();
      printLine("Query: ");
      printLine(testCase.getQuery());
      newLine();
      printLine("Actual Result: ");
      printLine(testCase.getOutput());
      newLine();
      writeExpectedResults(testCase);
      writeFailures(testCase);
    }
  }

  private void writeFailures(TestCase2 testCase) {
    int count = 1;
    Collection failures = testCase.getFailures();
    for (Iterator iterator = failures.iterator(); iterator.hasNext();) {
      Throwable failure = (Throwable) iterator.next();
      // Numbering appears only with more than one failure: two failures give 'Failure Message 1'
      // and 'Failure Message 2'. Only AdapterException failures get a stack trace.
      if (failures.size() > 1) {
        printLine("Failure Message " + count + ": ");
      } else {
        printLine("Failure Message: ");
      }
      printLine(rootMessage(failure));
      if (failure instanceof AdapterException) {
        newLine();
        printLine("Failure Trace: ");
        printLine(stackTraceOf(failure));
      }
      count++;
    }
  }

  private void writeExpectedResults(TestCase2 testCase) {
    int count = 1;
    Collection expectedValues = testCase.getExpectedResults();
    for (Iterator iterator = expectedValues.iterator(); iterator.hasNext(); count++) {
      String expected = (String) iterator.next();
      // Same numbering rule as for failures; count advances in the loop header.
      if (expectedValues.size() > 1) {
        printLine("Expected Possible Result " + count + ": ");
      } else {
        printLine("Expected Result: ");
      }
      printLine(expected);
      newLine();
    }
  }

  protected void writeTimestamp() {
    Date date = new Date();
    // The pattern gives the date, the word 'at', 24-hour time and the zone name.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss z");
    printLine("Created on " + dateFormat.format(date));
  }

  protected PrintWriter getWriter() {
    if (out == null) {
      try {
        File directory = getLogDirectory();
        // getLogDirectory has already tried mkdirs, so a missing directory here means creation
        // failed.
        if (directory.exists()) {
          out = createWriter(directory);
        } else {
          out = createErrorWriter("Directory '" + directory.getAbsolutePath() + "' does not exist and could not be created.");
        }
      } catch (IOException x) {
        out = createErrorWriter(rootMessage(x));
      }
    }
    return out;
  }

  private File getLogDirectory() {
    String pathname = properties.getProperty(BumbleBeeConfig.logDirectoryKey, ".");
    File directory = new File(pathname);
    if (!directory.exists()) {
      directory.mkdirs();
    }
    return directory;
  }

  private PrintWriter createWriter(File directory) throws IOException {
    // FileWriter without append truncates any existing log when the writer opens.
    File file = new File(directory, BumbleBeeConfig.logKey);
    return new PrintWriter(new FileWriter(file), true/*auto flush*/);
  }

  private void closeWriter() {
    // If nothing was written yet, this opens and creates the log file just to close it.
    getWriter().close();
  }

  private PrintWriter createErrorWriter(String reason) {
    System.err.println();
    System.err.println("WARNING: " + reason);
    System.err.println();
    // Nothing reads this buffer, so logging calls keep working but their text is dropped.
    return new PrintWriter(new StringWriter(), true/*auto flush*/);
  }

}
