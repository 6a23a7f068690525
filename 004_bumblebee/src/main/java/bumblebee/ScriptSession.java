package bumblebee;

import java.io.File;

/**
 * Reads a test script and hands its tests to the runner. A script is read line by line; a line
 * starting with a token (see bumblebee.properties) means:
 * <pre>
 *   #test description          starts a new test
 *   #input ... #end            the query of the test (lines in between)
 *   #output ... #end           an expected result (several allowed; ERROR expects a failure)
 *   #disable [adapter][#why]   disables the test (for all adapters without a name)
 *   #enable adapter[#why]      runs the test only for the adapters enabled
 *   #load path                 loads a script into the adapter (path relative to the script)
 *   #preserveWhitespace        compares whitespace for the rest of the script
 * </pre>
 * Other lines are comments. A load or preserveWhitespace line ends the test before it.
 */
public class ScriptSession {

  private Runner runner;
  private String adapterName;
  private String loadToken;
  private String nameToken;
  private String disableToken;
  private String enableToken;
  private String preserveWhitespaceToken;
  private String inputBegin;
  private String inputEnd;
  private String outputBegin;
  private String outputEnd;

  public ScriptSession(Runner runner) {
    this.runner = runner;
  }

  public void configure(BumbleBeeConfig settings) {
    loadToken = settings.getPropertyOrDefault(BumbleBeeConfig.loadTokenKey, "#load");
    nameToken = settings.getPropertyOrDefault(BumbleBeeConfig.nameTokenKey, "#test");
    disableToken = settings.getPropertyOrDefault(BumbleBeeConfig.disableTokenKey, "#disable");
    enableToken = settings.getPropertyOrDefault(BumbleBeeConfig.enableTokenKey, "#enable");
    preserveWhitespaceToken = settings.getPropertyOrDefault(BumbleBeeConfig.preserveWhitespaceKey, "#preserveWhitespace");
    inputBegin = settings.getPropertyOrDefault(BumbleBeeConfig.inputBeginKey, "#input");
    inputEnd = settings.getPropertyOrDefault(BumbleBeeConfig.inputEndKey, "#end");
    outputBegin = settings.getPropertyOrDefault(BumbleBeeConfig.outputBeginKey, "#output");
    outputEnd = settings.getPropertyOrDefault(BumbleBeeConfig.outputEndKey, "#end");
  }

  /**
   * The tests read next run under this adapter name.
   */
  public void setAdapterName(String value) {
    adapterName = value;
  }

  public void loadPath(String value) throws Exception {
    loadFile(new File(value));
  }

  public void loadFile(File file) throws Exception {
    ScriptReader reader = new ScriptReader(file);
    TestCase2 testCase = null;
    Asserts.setPreserveWhitespace(false);
    String line = reader.readLine();
    while (line != null) {
      line = line.trim();
      String[] parts = line.split("\\s+", 2);
      String token = parts[0];
      String rest = parts.length > 1 ? parts[1] : "";

      if (token.equals(nameToken)) {
        runTest(testCase);
        testCase = new TestCase2();
        testCase.setName(adapterName);
        testCase.setDescription(rest);
      } else if (token.equals(loadToken)) {
        runTest(testCase);
        testCase = null;
        File script = new File(rest);
        if (!script.isAbsolute()) {
          script = new File(file.getAbsoluteFile().getParentFile(), rest);
        }
        runner.loadScript(script.getPath());
      } else if (token.equals(preserveWhitespaceToken)) {
        runTest(testCase);
        testCase = null;
        Asserts.setPreserveWhitespace(true);
      } else if (testCase != null) {
        if (token.equals(inputBegin)) {
          testCase.setQuery(reader.readUntil(inputEnd));
          // Executor runs only tests marked this way.
          testCase.setHasQuery(true);
        } else if (token.equals(outputBegin)) {
          testCase.addExpectedResult(reader.readUntil(outputEnd));
        } else if (token.equals(disableToken)) {
          testCase.addDisabled(rest);
        } else if (token.equals(enableToken)) {
          testCase.addEnabled(rest);
        }
      }
      line = reader.readLine();
    }
    reader.close();
    runTest(testCase);
  }

  private void runTest(TestCase2 testCase) throws Exception {
    if (testCase == null) {
      return;
    }
    if (!testCase.hasQuery()) {
      System.err.println("Skipping test without query: " + testCase.getDescription());
      return;
    }
    runner.runTest(testCase);
  }

}
