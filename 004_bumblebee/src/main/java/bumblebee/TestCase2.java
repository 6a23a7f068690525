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
    /** Inputs associated with TestCase */
    private List inputs;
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
	inputs = new ArrayList();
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

    /** Add an input for this TestCase */ 
    public void addInput(String input) { inputs.add(input); }
    /** Get input */
    public String getInput(int i) { return (String)this.inputs.get(i); }
    /** Get all inputs */
    public Collection getInputs() { return this.inputs; }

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

    private boolean hasErrorInput() {
        for (Iterator i = inputs.iterator(); i.hasNext();) {
            if (isErrorInput( (String) i.next() )) return true;
        }
        return false;
    }
    private boolean isErrorInput(String input) {
	// Matching ignores case, so "error" also counts.
	if (input.equalsIgnoreCase("ERROR")) return true;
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
        runInputs(executor,stats);
        recordDuration();
    }

    private void markStart() {
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Returns false when the adapter throws, and the inputs are then not checked. An "ERROR" input
     * turns the adapter failure into a pass; otherwise the failure is kept. The output becomes
     * "ERROR" in both cases.
     */
    private boolean runAdapter(Executor executor, Statistics stats) {
        
        try { 
            setOutput(executor.execute(this));
            return true;
        } catch (AdapterException e) {
            if (hasErrorInput()) {      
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
     * Inputs are tried in order, and the first passing one ends the loop. Assertion failures are
     * collected and the next input is tried. If none pass, including when there are no inputs, the
     * test is marked failed once.
     */
    private void runInputs(Executor executor, Statistics stats) {
        for (Iterator i = inputs.iterator(); i.hasNext();) {
            String input = (String) i.next();

            try {
                executor.assertResult(this,input);
                markPassed(stats);
                return;
            } catch (AssertionFailedError e) {
                addFailure(e);
            }
            catch (BumbleBeeException e) {
                // A BumbleBeeException counts as a pass only for an "ERROR" input, and its message
                // becomes the output.
                if (isErrorInput(input)) {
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
