/*
 * JUnit base class for self-tests. setUp snapshots the system properties and derives the home,
 * data and tests directories from the bumblebee.home property. tearDown restores the snapshot so
 * property changes in one test don't leak into the next.
 */
package bumblebee;

import java.io.File;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.TestCase;

public class BumbleBeeTest extends TestCase {

  private String homeDirectory;
  private String dataDirectory;
  private String testsDirectory;
  private Properties savedProperties;

  protected void setUp() {
    savedProperties = new Properties();
    savedProperties.putAll(System.getProperties());
    homeDirectory = System.getProperty("bumblebee.home");
    if (homeDirectory == null) {
      // Assert.fail throws, so a missing property stops setUp before the paths are built.
      Assert.fail("Property 'bumblebee.home' not defined");
    }
    homeDirectory = homeDirectory + File.separator;
    dataDirectory = homeDirectory + File.separator + "selftest" + File.separator + "data" + File.separator;
    testsDirectory = homeDirectory + "tests";
  }

  public void tearDown() throws Exception {
    super.tearDown();
    System.setProperties(savedProperties);
  }

  public String getHomeDirectory() {
    return homeDirectory;
  }

  public String getDataDirectory() {
    return dataDirectory;
  }

  public String getTestsDirectory() {
    return testsDirectory;
  }

}
