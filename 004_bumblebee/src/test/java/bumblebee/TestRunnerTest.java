/*
 * Configures a TestRunner through properties that map the adapter name "echo" to EchoAdapter and
 * point the log directory at a temporary folder. It then runs sample.bee under the path "echo",
 * checks the passed, failed and error counts kept for that path, and reads back the text written
 * to bumblebee.log.
 */
package bumblebee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a sample script through the runner, behind the license check: the runner's own
 * listeners (the console reporter checks the license) are replaced by a FileLogger.
 */
public class TestRunnerTest {

  /**
   * JUnit creates a new folder for each test and deletes it afterwards, so the log read below
   * holds only this run's output.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void runFileCountsTestsAsTheScriptSays() throws Exception {
    Properties properties = new Properties();
    properties.setProperty("bumblebee.adapter.echo.class", EchoAdapter.class.getName());
    properties.setProperty(BumbleBeeConfig.logDirectoryKey, folder.getRoot().getPath());
    TestRunner runner = new TestRunner(new BumbleBeeConfig(properties));
    // The logger gets the same properties, so it writes into the temporary folder set above.
    FileLogger logger = new FileLogger(properties);
    Collection listeners = new ArrayList();
    listeners.add(logger);
    runner.setListeners(listeners);

    File script = new File(getClass().getResource("/scripts/sample.bee").toURI());
    // Results are counted under this path, which is why the assertions read the child "echo".
    runner.setCurrentPath("echo");
    runner.runFile(script);
    logger.reportResults(runner.getStatistics());

    Statistics echo = runner.getStatistics().getOrCreateChild("echo");
    assertEquals(3, echo.getPassed());
    assertEquals(3, echo.getFailed());
    assertEquals(1, echo.getErrors());
    // The setup file is resolved next to the script, in the script's own directory.
    assertEquals(new File(script.getParentFile(), "setup.xq").getPath(), EchoAdapter.loaded.get(0));

    String log = ScriptReader.readFileText(new File(folder.getRoot(), "bumblebee.log"));
    assertTrue(log.contains("Failed!  -> Test (echo): different result"));
    assertTrue(log.contains("Expected text value '2' but was '1'"));
    // The raw "[different]" marker must not reach the log; only the readable failure text does.
    assertFalse(log.contains("[different]"));
    assertTrue(log.contains("Disabled -> Test (echo): disabled for echo (not ready)"));
    assertTrue(log.contains("Failed!  -> Test (echo): whitespace now counts"));
    // A test enabled only for another adapter leaves no trace in the echo run's log.
    assertFalse(log.contains("enabled for another adapter only"));
  }

}
