package bumblebee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.AssertionFailedError;

/**
 TestCase is the implementation of a BumbleBee test case.
*/
public class TestCase2 {


    /** The short name associated with the test case */
    private String name = "";
    /** Short description of TestCase */
    private String description = "";
    /** If the test has a query */
    private boolean hasQuery = false;
    /** The query of the test, if hasQuery == true */
    private String query = "";
    /** Expected results associated with TestCase */
    private List expectedResults;
    /** Output from translator when executing TestCase */
    private String output = "";

    /** Times used to measure duration of the test case */
    private long startTime, duration;
    
    /** If an Assertion or System-Level failure occurred contains Throwables that caused test to fail */
	private List failures;

    /** If test has failed */
    private boolean failed;

	/** Test selector: should we actually run this test? */
	private TestSelector selector;
	
    /** Initialize TestCase */
    public TestCase2() {
	// A new test starts as not failed. The failed field changes only through markPassed and
	// markFailed.
	expectedResults = new ArrayList();
	failures = new ArrayList();
	selector = new TestSelector();
	failed = false;
    }

    /** Set description of test */
    public void setDescription(String description) { this.description = description; }
    /** Get description of test */
    public String getDescription() { return description; }

    /** Set test name */
    public void setName(String name) { this.name = name; }
    /** Get test name */
    public String getName() { return name; }

    /** Add a disable pattern */
	public void addDisabled(String pattern) {
	    this.selector.addDisabled(pattern);
	}
    /** Add an enable pattern */
	public void addEnabled(String pattern) {
	    this.selector.addEnabled(pattern);
	}
	
	public TestSelector getSelector() { return selector; }
	
    /** Set if this test has a query */
    public void setHasQuery(boolean hasQuery) { this.hasQuery = hasQuery; } 
    /** Get if this test has a query */
    public boolean hasQuery() { return hasQuery; } 
    
    /** Set query */
    public void setQuery(String query) { this.query = query; }
    /** Get query */
    public String getQuery() { return query; }

    /** Add an expected result for this TestCase */ 
    public void addExpectedResult(String expected) { expectedResults.add(expected); }
    /** Get expected result */
    public String getExpectedResult(int i) { return (String)this.expectedResults.get(i); }
    /** Get all expected results */
    public Collection getExpectedResults() { return this.expectedResults; }

    /** Set output */
    public void setOutput(String output) { this.output = output; }
    /** Get output */
    public String getOutput() { return this.output; }

    /** Add a failure Throwable to test case */
    public void addFailure(Throwable failure) { this.failures.add(failure); }
    /** Get failures */
    public Collection getFailures() { return this.failures; }

    /** Get if TestCase failed */
    public boolean isFailed() {
        return failed;
    }

    private boolean hasErrorResult() {
        for (Iterator i = expectedResults.iterator(); i.hasNext();) {
            if (isErrorResult( (String) i.next() )) return true;
        }
        return false;
    }
    private boolean isErrorResult(String expected) {
	// Matching ignores case, so "error" also counts.
	if (expected.equalsIgnoreCase("ERROR")) return true;
	return false;
    }

    /** Get if the selector does not disable this test */
    public boolean isNotDisabled() {
	return !(selector.isDisabled(name));
    }    
    /** Get if the selector does not enable this test */
    public boolean isNotEnabled() {
	    return selector.isNotEnabled(getName());
    }

    public void setDuration(long duration) { this.duration = duration; }
    public long getDuration() { return this.duration; }

    /** Run the test case, keeping track of statistics */
    public void run(Executor executor, Statistics stats) throws Exception {

        // The duration is recorded on both the early return and the normal path.
        markStart();
        if (!runAdapter(executor,stats)) {
            recordDuration();
            return;
        }
        runExpectedResults(executor,stats);
        recordDuration();
    }

    private void markStart() {
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Returns false when the adapter throws, and the expected results are then not checked. An
     * "ERROR" result turns the adapter failure into a pass; otherwise the failure is kept. The
     * output becomes "ERROR" in both cases.
     */
    private boolean runAdapter(Executor executor, Statistics stats) {
        
        try { 
            setOutput(executor.execute(this));
            return true;
        } catch (AdapterException e) {
            if (hasErrorResult()) {      
                // Only the statistics record the pass here; the failed field keeps its current
                // value.
                stats.recordPassed(getName());
            } else {
                addFailure(e);
                markFailed(stats);
            }
            setOutput("ERROR");
            return false;
        }
    }

    /**
     * Expected results are tried in order, and the first passing one ends the loop. Assertion
     * failures are collected and the next one is tried. If none pass, including when there are no
     * expected results, the test is marked failed once.
     */
    private void runExpectedResults(Executor executor, Statistics stats) {
        for (Iterator i = expectedResults.iterator(); i.hasNext();) {
            String expected = (String) i.next();

            try {
                executor.assertResult(this,expected);
                markPassed(stats);
                return;
            } catch (AssertionFailedError e) {
                addFailure(e);
            }
            catch (BumbleBeeException e) {
                // A BumbleBeeException counts as a pass only for an "ERROR" result, and its message
                // becomes the output.
                if (isErrorResult(expected)) {
                    stats.recordPassed(getName());
                    setOutput(e.getMessage());
                    return;
                }
                else {
                    addFailure(e);
                }
            }
        }
        markFailed(stats);
    }

    private void markPassed(Statistics stats) {
        failed = false;
        stats.recordPassed(getName());
    }

    private void markFailed(Statistics stats) {
        failed = true;
        stats.recordFailed(getName());
    }

    private void recordDuration() {
        setDuration( System.currentTimeMillis() - startTime );
    }
}
