/*
 * Starts the BumbleBee main class in a child JVM with this test's classpath, pointing both
 * bumblebee.home and user.home at a temporary folder. The combined output and the exit code are
 * captured. It checks that a missing license file, a key that does not validate and a past
 * expiration each stop the run with their own message, and that -version and -help print text and
 * exit with 1.
 */
package bumblebee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts BumbleBee as a user does, in a separate JVM, with a home folder of its own. No valid
 * license exists, so every test run stops at the license check.
 */
public class BumbleBeeCommandTest {

  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  private int exitCode;

  /**
   * exitCode is set only after waitFor, so read it after run returns. All output is read before
   * waiting, so the child cannot block on a full pipe. ISO-8859-1 maps each byte to one character.
   */
  private String run(String... args) throws Exception {
    List command = new ArrayList(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dbumblebee.home=" + home.getRoot(),
        "-Duser.home=" + home.getRoot(),
        "-cp", System.getProperty("java.class.path"),
        "bumblebee.BumbleBee"));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
    exitCode = process.waitFor();
    return output;
  }

  private void writeLicense(String expiration) throws Exception {
    Writer writer = new FileWriter(new File(home.getRoot(), "bumblebee.license"));
    writer.write("Licensee: Jane Doe\nCompany: Example\nEmail: jane@example.org\nProduct: 1.2\n"
        + "Serial Number: Standard\nExpiration: " + expiration + "\nLicense Key: 0123456789abcdef\n");
    writer.close();
  }

  @Test
  public void testRunsStopAtTheLicenseCheck() throws Exception {
    String output = run();
    assertTrue(output, output.contains("License file not found!"));
    // With no license file, the harness banner is never printed.
    assertTrue(output, !output.contains("BumbleBee: The XQuery Test Harness"));

    writeLicense("NEVER");
    // A script file is passed, but the license check still stops the run first.
    output = run(home.newFile("some.bee").getPath());
    assertTrue(output, output.contains("License invalid!"));
    assertEquals(1, exitCode);

    writeLicense("01-01-2000");
    output = run();
    assertTrue(output, output.contains("License expired!"));
    assertEquals(1, exitCode);
  }

  @Test
  public void versionAndHelpNeedNoLicense() throws Exception {
    assertTrue(run("-version").contains("BumbleBee, Standard Edition (version 1.2)"));
    // Printing the version still exits with code 1.
    assertEquals(1, exitCode);
    assertTrue(run("-help").contains("Usage: BumbleBee [-options]"));
    assertEquals(1, exitCode);
  }

}
