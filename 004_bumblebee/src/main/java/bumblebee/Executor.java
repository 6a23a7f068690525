/*
 * Routes scripts and test queries to adapters looked up by name in the map taken from
 * BumbleBeeConfig, and compares a test's output with an expected result. configure must run before
 * loadScript or execute, since the map is null until then.
 */
package bumblebee;

import java.util.Map;

import junit.framework.AssertionFailedError;

/**
 * Executor delegates to registered script languages adapters.
 */
public class Executor {

  private boolean assertEnabled;
  private String currentName;
  private Map adapters;

  public Executor() {
    // assertions are enabled by default
    setAssertEnabled(true);
  }

  public void configure(BumbleBeeConfig settings) {
    adapters = settings.getAdapters();
  }

  public void loadScript(String script, String adapter) throws AdapterException {
    ((Adapter) adapters.get(adapter)).load(script);
  }

  public String execute(TestCase2 testCase) throws AdapterException {
    currentName = testCase.getName();
    requireTrue(testCase.hasQuery());
    // The adapter is chosen by the test case's name, not by a separate adapter argument as in
    // loadScript.
    return ((Adapter) adapters.get(currentName)).evaluate(testCase.getQuery());
  }

  public void assertResult(TestCase2 testCase, String expected) throws AssertionFailedError, BumbleBeeException {
    // AssertionFailedError is an Error, so its catch must come before the Throwable one. Failures
    // are rethrown with the marker stripped; anything else is wrapped in BumbleBeeException.
    try {
      if (assertEnabled) {
        Asserts.assertEquals(wrapResult(expected), wrapResult(testCase.getOutput()));
      }
    } catch (AssertionFailedError x) {
      throw new AssertionFailedError(stripDifferentMarker(x.getMessage()));
    } catch (Throwable throwable) {
      throw new BumbleBeeException("Assertion Failure", throwable);
    }
  }

  private String stripDifferentMarker(String message) throws AssertionFailedError {
    String marker = "[different] ";
    int index = message.indexOf(marker);
    // Only a marker after the start is removed: 'x [different] y' becomes 'y'.
    if (index > 0) {
      message = message.substring(index + marker.length());
    }
    return message;
  }

  public void setAssertEnabled(boolean value) {
    assertEnabled = value;
  }

  private String wrapResult(String value) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<BumbleBee_Result>\n");
    buffer.append(value);
    buffer.append("\n</BumbleBee_Result>");
    return buffer.toString();
  }

  private void requireTrue(boolean value) {
    Asserts.assertTrue(value);
  }

}
