package bumblebee;

/**
 * Receives what a script session reads from a test script.
 */
public interface Runner {

  void loadScript(String path);

  void runTest(TestCase2 testCase) throws Exception;

}
