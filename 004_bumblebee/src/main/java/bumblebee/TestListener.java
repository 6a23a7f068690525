/*
 * Callbacks TestRunner sends each listener: run start, file start and end, test outcomes, errors
 * and final statistics.
 */
package bumblebee;

/**
 * Define listener <code>TestRunner</code> notifications.
 */
public interface TestListener {

  void fileStarted(String value);

  void started();

  void testFinished(TestCase2 testCase);

  void testDisabled(TestCase2 testCase);

  void reportResults(Statistics stats);

  void fileFinished(String value);

  void error(String message, Throwable throwable);

}
