package bumblebee;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 To output the tests in a suite.
*/
public abstract class AbstractReporter implements TestListener {
	/**
	 * Output from the helpers below goes through getWriter(), not through this field.
	 */
	protected PrintWriter out;
	protected Properties properties;

	public AbstractReporter() {
		this.properties = new Properties();
	}
	public AbstractReporter(Properties properties) {
		this.properties = properties;
	}
	
	/**
	 * The license check runs before the banner. A failed check ends the JVM with status 1, so no
	 * test output follows.
	 */
	public void started() {
		verifyEnvironment();
		printBanner();
	}
    
	/**
		Verify if the Harness is licensed.
		If a required part of the license is invalid, then stop the program.
	*/
	private void verifyEnvironment() {
		BitSet noFailures = new BitSet(); // uses all-zeroes as a way to say no fault flags set
	        if (Verifier.verify(noFailures, noFailures)) {
			System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
			System.exit(1);
		}
        // These flags are static in LicenseManager, so this sees whatever the most recent
        // verifyLicense call left there.
        if (!Verifier.verify(LicenseManager.getErrorFlags(),
            LicenseManager.getValidationFlags())) {
			System.err.println("\n" + LicenseManager.getFailureMessage() + "\n");
			System.exit(1);
		}
	}

	/**
	 Output the suite summary.
	 @param suiteStats The summary of the suite result.
	*/
	public void reportResults(Statistics suiteStats) {
		printSuiteSummary(suiteStats);
	}
	
    /**
        Output information about the test file that just started.
        @param name Name of input file
    */
	public void fileStarted(String name) {
		printLine("");
		printLine("Test script: " +  name);
		printLine("");
	}

    /**
        Output information about the test file that just finished.
        Currently does nothing.
        @param name Name of the input file
    */        
	public void fileFinished(String name) {
		
	}
	

    /**
        Output information about the test that just finished. 
        @param test The test
    */
	public void testFinished(TestCase2 test) {
		if (!test.isFailed()) {
			printPassed(test);
		} else {
			printFailed(test);
		}
	}
	
    /**
        Output the banner to the client.
    */
	protected void printBanner() {
		newLine();
		printLine("BumbleBee: The XQuery Test Harness");
	}

    /**
        Output that a test was passed.
        @param test The test
    */
	protected void printPassed(TestCase2 test) {
		printLine("Passed   -> Test (" + test.getName() + "): " + test.getDescription()
			+ " in " + formatSeconds(test.getDuration()) + " sec");
	}
	
    /**
        Output that a test was failed.
        @param test The test
    */
	protected void printFailed(TestCase2 test) {
		printLine("Failed!  -> Test (" + test.getName() + "): " + test.getDescription());
	}

    /**
        Output that a test was disabled.
        @param test The test
    */
	public void testDisabled(TestCase2 test) {
		printLine("Disabled -> Test (" + test.getName() + "): " + test.getDescription());
	}

    /**
        Output that a test errored.
        @param desc Description from test-specific message.
        @param throwable Results of error exception.
    */
	public void error(String desc, Throwable throwable) {
		printLine("Error!");
		printLine(desc);
	}
	
    /**
        Generate the log output for the suite.
        @param suiteStats Accumulated statistics for the suite
    */
	protected void printSuiteSummary(Statistics suiteStats) {
		newLine();
		printLine("Time: " + formatSeconds(suiteStats.getDuration()) + " seconds");
	
		if (suiteStats.getTotalFailed() == 0) {
			newLine();
			printLine("OK!");
		} else {
			newLine();
			printLine("FAILURES!!!");
		}
	
		printSuiteDetails(suiteStats);
	}

	protected void printSuiteDetails(Statistics suiteStats) {

		Collection childNames = suiteStats.getChildNames();
		// "Total" is included so the padding width also fits the label of the total row.
		childNames.add("Total");
		int maxLengthOfCategoryName = maxLength(childNames);

		Map childStats = suiteStats.getChildren();
		for (Iterator i = childStats.keySet().iterator(); i.hasNext();) {
			String category = (String) i.next();
			Statistics categoryStats = (Statistics) childStats.get(category);


			printLine(
				padRight(category, maxLengthOfCategoryName)
				+ ": Tests Run: "   + categoryStats.getCount()
				+ ", Failures: "    + categoryStats.getFailed()
				+ ", Disabled: "    + categoryStats.getErrors()
				+ " ("              + formatPercent(categoryStats.getPassRate()) + "% passed)");
		}
	    
		newLine();
		// This is printed without a line end so the pass rate can follow on the same line.
		printRaw(
			padRight("Total", maxLengthOfCategoryName)
			+ ": Tests Run: "	+ suiteStats.getTotalCount()
			+ ", Failures: "	+ suiteStats.getTotalFailed()
			+ ", Disabled: "	+ suiteStats.getTotalErrors()
			);
		// The total's pass rate is printed only when there is more than one category.
		if (childStats.size() > 1) {
			printLine(" ("+ formatPercent(suiteStats.getTotalPassRate()) + "% passed)");
        	}
	}
	
    /**
        Format a duration in milliseconds as seconds.
	@param milliseconds The value to format.
    */	
    protected String formatSeconds(long milliseconds) {
    	// The input is in milliseconds. The default format keeps up to three fraction digits and
    	// groups by locale, so 1500 gives "1.5" and 1234567 gives "1,234.567" in English locales.
    	NumberFormat defaultFormat = NumberFormat.getInstance();
    	       
    	return defaultFormat.format(milliseconds / 1000.0);
    }
    
    /**
     Format a raw percent to 1 decimal places.
     @param percentRaw The percent to format.
    */	    
    protected String formatPercent(double percentRaw) {
     	// The input is a ratio, so 0.9123 prints as "91.2".
     	NumberFormat onePlaceNumber = NumberFormat.getInstance();
    	
    	onePlaceNumber.setMaximumFractionDigits(1);
     	
     	return onePlaceNumber.format(percentRaw * 100);
     }
     
     
    // PRINT STREAM OPERATIONS
    protected abstract PrintWriter getWriter();

	/** insert a blank line */
	protected void newLine() {
		getWriter().println();
	}

	/** Print a line of text. */
	protected void printLine(String line) {
		getWriter().println(line);
	}

	protected void printRaw(String line) {
		getWriter().print(line);
	}
	
	/** Print a separator symbols */
	protected void printSeparator() {
		int lineLength = 60;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lineLength; i++) {
			sb.append("=");
		}
		printLine(sb.toString());
	}
    
	/** pad the given string with spaces on the right with total length = paddedLength */
	protected String padRight(String str, int paddedLength) {
		// Strings already at or past the width are returned unchanged and are never cut.
		while (str.length() < paddedLength) {
			str += " ";
		}
		return str;
	}
    
    /**
        Return size of the longest string in a list of strings.
    	@param strings Container of string objects.
    */	
	protected int maxLength(Collection strings) {
		// Returns 0 for an empty collection. Every element must be a String, or the cast fails.
		int longestLength = 0;
		for (Iterator i = strings.iterator(); i.hasNext();) {
			String string = (String) i.next();
			int length = string.length();
			if (length > longestLength) {
				longestLength = length;
			}
		}
		return longestLength;
	}
    
    
    /**
     * Returns the message of the deepest cause that has one, or "" if no throwable in the chain
     * has a message.
     */
    protected String rootMessage(Throwable whatWentWrong) {
    
        String msg = "";
    
	if (whatWentWrong.getMessage() != null) {
	    msg = whatWentWrong.getMessage();
	}
	
	Throwable lastThrowable = whatWentWrong;
	while (lastThrowable.getCause() != null) {
	    lastThrowable = lastThrowable.getCause();
	    if (lastThrowable.getMessage() != null) {
		msg = lastThrowable.getMessage();
	    }		    
	}
	 
	return msg;		    
    }
    
    /**
     * Prints the trace of the innermost cause only and leaves out the outer wrappers.
     */
    protected String stackTraceOf(Throwable whatWentWrong) {

        Throwable lastThrowable = whatWentWrong;
			
        while (lastThrowable.getCause() != null) {
            lastThrowable = lastThrowable.getCause();
        }
                    
        StringWriter swriter = new StringWriter();
        PrintWriter pwriter = new PrintWriter(swriter);
        lastThrowable.printStackTrace(pwriter);
        
        return swriter.toString();
    }
}
