/*
 * Command-line entry point. main walks the arguments, turning flags into print-and-exit actions
 * and every other argument into a file queued on a TestRunner. It then runs the queued files after
 * a license check. The runner and the LicenseManager share the one BumbleBeeConfig created with
 * this object. Exceptions during a run are printed as stack traces rather than passed on.
 */
package bumblebee;

import java.io.IOException;

public class BumbleBee {

  /**
   * Counts only files the runner accepted; runFiles uses it to skip running when every argument
   * was rejected.
   */
  private int fileCount;
  private LicenseManager license;
  private BumbleBeeConfig settings = new BumbleBeeConfig();
  private TestRunner runner;

  public BumbleBee() {
    license = new LicenseManager(settings);
    runner = new TestRunner(settings);
  }

  public void runDefaultTests() {
    try {
      checkLicense();
      // No files were queued, so the runner works from its configuration alone.
      runner.run();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  public void runFiles() {
    try {
      checkLicense();
      // If every named file was missing, nothing runs and only the skip messages appear.
      if (fileCount > 0) {
        runner.run();
      }
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  public void addFile(String value) {
    try {
      runner.addFile(value);
      fileCount++;
    } catch (IOException ignore) {
      System.err.println("Skipping file: '" + value + "' does not exist");
    }
  }

  public void printVersion() {
    System.out.println("\nBumbleBee, " + settings.getEdition() + " Edition " + "(version " + settings.getVersion() + ")\n");
    System.exit(1);
  }

  public void printLicense() {
    System.out.println("\nBumbleBee is licensed to:\n");
    System.out.println(license.readLicenseText());
    printExpiryWarning();
    System.exit(1);
  }

  private void printExpiryWarning() {
    License file = license.readLicenseFile();
    if (!file.isNeverExpires()) {
      System.err.println("\nBumbleBee evaluation license expires in " + file.daysUntilExpiration() + " day(s).\n");
    }
  }

  public void printUsage() {
    System.out.println("\nUsage: BumbleBee [-options] [file1 | dir1 [file2 | dir2] ...]");
    System.out.println("\nwhere options include:");
    System.out.println("    -version  print version and exit");
    System.out.println("    -license  print license and exit");
    System.out.println("    -help     print this help message");
    System.out.println("\nexamples:");
    System.out.println("    BumbleBee (runs default tests)");
    System.out.println("    BumbleBee /path/to/MyTest.bee");
    System.out.println("    BumbleBee /path/to/MyTest.bee /path/to/testDirectory");
    System.out.println("\n");
    System.exit(1);
  }

  /**
   * Ends the process with status 1 when the license check fails; otherwise the expiry warning
   * prints, but only for licenses that expire.
   */
  private void checkLicense() {
    if (!license.checkLicense()) {
      System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
      System.exit(1);
    }
    printExpiryWarning();
  }

  public static void main(String[] argumentList) {
    BumbleBee bumbleBee = new BumbleBee();

    if (argumentList.length < 1) {
      bumbleBee.runDefaultTests();
    } else {
      for (int index = 0; index < argumentList.length; index++) {
        // Arguments are handled left to right, and the three flags end the process through
        // System.exit(1). So with 'a.bee -help' the file is queued but never run.
        if (argumentList[index].equalsIgnoreCase("-version")) {
          bumbleBee.printVersion();
        } else if (argumentList[index].equalsIgnoreCase("-license")) {
          bumbleBee.printLicense();
        } else if (argumentList[index].equalsIgnoreCase("-help")) {
          bumbleBee.printUsage();
        } else {
          bumbleBee.addFile(argumentList[index]);
        }
      }
      bumbleBee.runFiles();
    }
  }

}
