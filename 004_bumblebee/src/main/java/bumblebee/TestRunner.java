/*
 * Drives a test run. It collects script files, then loads each file once for every configured
 * adapter name through a ScriptSession that receives this runner. Progress goes to every
 * registered TestListener. runTest runs or reports each test case and keeps counts in one lazily
 * created Statistics; loadScript hands scripts to the Executor and turns load failures into
 * listener errors. run fixes the order: license check and start notice, directory collection, file
 * execution, then duration and results.
 */
package bumblebee;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class TestRunner implements Runner {

  private String adapterName;
  private Executor executor;
  private BumbleBeeConfig settings;
  private FileCollector fileCollector;
  private Statistics statistics;
  private long startTime;
  private Collection listeners;
  /**
   * Field initializers run before the constructor body, so session exists when configure calls
   * session.configure.
   */
  private ScriptSession session = new ScriptSession(this);

  public TestRunner() {
    this(new BumbleBeeConfig());
  }

  public TestRunner(BumbleBeeConfig newSettings) {
    // executor must exist before configure, which configures it; listeners from the settings are
    // added after the list is created.
    executor = new Executor();
    configure(newSettings);
    fileCollector = new FileCollector();
    listeners = new ArrayList();
    addListeners(newSettings.getListeners());
  }

  /**
   * Replaces the collection; addListener then adds to the caller's collection.
   */
  public void setListeners(Collection newListeners) {
    listeners = newListeners;
  }

  public void configure(BumbleBeeConfig newSettings) {
    settings = newSettings;
    session.configure(settings);
    executor.configure(settings);
  }

  /**
   * The tests of the files and paths run next run under this adapter name.
   */
  public void setCurrentPath(String value) {
    adapterName = value;
  }

  public void addListener(TestListener listener) {
    listeners.add(listener);
  }

  public void addFile(String value) throws IOException {
    fileCollector.addFile(value);
  }

  public void run() throws Exception {
    startRun();
    addDirectories();
    runEachFile(findScripts());
    finishRun();
  }

  public Collection findScripts() throws IOException {
    Collection files = fileCollector.collect();
    // An empty result only prints a warning; the run still finishes and reports empty statistics.
    if (files.size() == 0) {
      System.err.println("No test scripts matching *" + fileCollector.getPattern() + " found");
    }
    return files;
  }

  private void addDirectories() {
    if (!fileCollector.includesDirectories()){
      return;
    }
    Iterator names = settings.getTestNames().iterator();
    while (names.hasNext()) {
      String name = (String) names.next();
      try {
        addFile(name);
      } catch (IOException ignore) {
        System.err.println();
        System.err.println("Skipping directory '" + name + "': does not exist");
      }
    }
  }

  public void runEachFile(Collection files) throws Exception {
    // Adapters form the outer loop. With two adapter names and three files, runFile is called six
    // times, and all files run for the first adapter before any for the second. files must allow
    // repeated iteration.
    Set names = settings.getAdapterNames();
    Iterator n = names.iterator();
    while (n.hasNext()) {
      setCurrentPath((String) n.next());
      Iterator f = files.iterator();
      while (f.hasNext()) {
        runFile((File) f.next());
      }
    }
  }

  public void runFile(File file) throws Exception {
    notifyFileStarted(file.getCanonicalPath());
    // The adapter name must be set before loadFile so the session runs the file under it.
    session.setAdapterName(adapterName);
    session.loadFile(file);
    notifyFileFinished(file.getCanonicalPath());
  }

  public void runPath(String path) throws Exception {
    session.setAdapterName(adapterName);
    session.loadPath(path);
  }

  public void loadScript(String path) {
    try {
      executor.loadScript(path, adapterName);
    } catch (AdapterException exception) {
      // Load failures don't stop the run; listeners get the error instead.
      notifyError("Unable to load '" + path + "'", exception);
    }
  }

  public void runTest(TestCase2 testCase) throws Exception {
    // A test runs when it is not disabled and its name is a configured adapter name. Otherwise it
    // is reported as disabled, unless isNotEnabled holds; then it is skipped without notice or
    // count.
    if (shouldRun(testCase)) {
      testCase.run(executor, getStatistics());
      notifyTestFinished(testCase);
    } else if (!testCase.isNotEnabled()) {
      notifyTestDisabled(testCase);
    }
  }

  private boolean shouldRun(TestCase2 testCase) {
    return testCase.isNotDisabled() && isSelected(testCase);
  }

  private boolean isSelected(TestCase2 testCase) {
    return settings.getAdapterNames().contains(testCase.getName());
  }

  private void startRun() {
    checkLicense();
    startTime = System.currentTimeMillis();
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.started();
    }
  }

  private void checkLicense() {
    // Uses a fresh LicenseManager built with its default constructor, and ends the process with
    // status 1 on failure.
    if (!new LicenseManager().checkLicense()) {
      System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
      System.exit(1);
    }
  }

  private void notifyFileStarted(String value) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.fileStarted(value);
    }
  }

  private void notifyFileFinished(String value) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.fileFinished(value);
    }
  }

  private void notifyTestFinished(TestCase2 testCase) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.testFinished(testCase);
    }
  }

  private void notifyTestDisabled(TestCase2 testCase) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.testDisabled(testCase);
    }
    // Disabled tests are counted as errors under the test's name, so they lower the pass rate.
    getStatistics().recordError(testCase.getName());
  }

  private void finishRun() {
    long stopTime = System.currentTimeMillis();
    // The duration in milliseconds is stored before listeners read the statistics.
    getStatistics().setDuration(stopTime - startTime);
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.reportResults(getStatistics());
    }
  }

  private void notifyError(String message, Throwable throwable) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      listener.error(message, throwable);
    }
  }

  private void addListeners(Collection newListeners) {
    Iterator iterator = newListeners.iterator();
    while (iterator.hasNext()) {
      TestListener listener = (TestListener) iterator.next();
      addListener(listener);
    }
  }

  /**
   * Return the statistics for the current run.
   */
  public Statistics getStatistics() {
    // Only this method creates it, so a second run on the same runner adds to the same counts.
    if (statistics == null) {
      statistics = new Statistics();
    }
    return statistics;
  }

}
