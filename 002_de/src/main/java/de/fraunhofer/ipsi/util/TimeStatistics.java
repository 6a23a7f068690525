package de.fraunhofer.ipsi.util;

import java.util.Iterator;
import java.util.Stack;

/**
 * Time measurements.
 * <br>
 */
public class TimeStatistics {
	
	/** Indentation. */
	private static int depth = 0;
	
	/** Indentation step. */
	private static final String indent = "  ";
	
	/** Stack for time stamps. Only needed to print information,
	 * if time exceeds <code>limit</code>. */
	private static final Stack<String> stack = new Stack<String>(); 
	
	/** Label for time measurements. */
	private final String label;
		
	/** Threshold: timer messages are only displayed iff this number 
	 * of milliseconds is used for the measured action.
	 */ 
	private final int limit;
	
	/** Time stamp when timer starts. */
	private long begin;
	
	/** Current time stamp. */
	private long current;
	
	/** 
	 * Constructs a <code>TimeStatistics</code> object with given label 
	 * and limit <code>0</code>.
	 */
	public TimeStatistics(String label) {
		this(label, 0);
	}
	
	/**
	 * Constructs a <code>TimeStatistics</code> with given label and limit.
	 */
	public TimeStatistics(String label, int limit) {
		this.label = label;
		this.limit = limit;
	}
	
	/**
	 * Starts timer.
	 */
	public void begin() {
		// depth and stack are static, so all timers share one indentation and one pending list;
		// begin and end must nest in pairs.
		begin = System.currentTimeMillis();
		current = begin;
		// With a positive limit the start message waits on the stack and is printed only if some
		// measurement exceeds the limit.
		if (limit > 0) {
			stack.push(getIndentation() + "Begin counting: " + label);
		} else {
			printStack();
			System.out.println(getIndentation() + "Begin counting: " + label);
		}
		depth++;
	}
	
	/** 
	 * Stores current time stamp.
	 */
	public void timeStamp(String mark)
	{
		final long temp = System.currentTimeMillis();
		// The comparison is strict, so with limit 0 an interval of 0 ms prints nothing.
		if (temp-current > limit) {
			if (!stack.isEmpty()) {
				printStack();
			}
			System.out.println(getIndentation() + label + "-\"" + mark +
					               "\" after: " + diffTimes(current, temp));
		}
		current = temp;
	}
		
	/** 
	 * Ends timer.
	 */
	public void end() {
		long end = System.currentTimeMillis();
		// Decremented before printing, so the result line lines up with its begin line.
		depth--;
		if (end - begin > limit) {
			if (!stack.isEmpty()) {
				printStack();
			}
			System.out.println(getIndentation() + label + ": " + diffTimes(begin, end));
		} else if (limit > 0 && !stack.isEmpty()) {
			stack.pop();
		}
	}
	
	/**
	 * Returns time difference as formatted string.
	 */
	private String diffTimes(long from, long to) {
		// Milliseconds as seconds with three decimals: 1234 gives "1.234", 56 gives "0.056", 5
		// gives "0.005".
		String sec = String.valueOf(to-from);
		if (sec.length() > 3) {
			sec = sec.substring(0, sec.length()-3) + "." + sec.substring(sec.length()-3);
		} else 
			if (sec.length() == 3) {
				sec = "0." + sec;
		    } else
		    	if (sec.length() == 2) {
		    		sec = "0.0" + sec;
		    	} else
		    		if (sec.length() == 1) {
		    			sec = "0.00" + sec;
		    		}
		return sec + " sec";
	}
	
	private String getIndentation() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < depth; i++) {
			result.append(indent);
		}
		return result.toString();

	}
	
	private void printStack() {
		Iterator it = stack.iterator();
		while (it.hasNext()) {
			System.out.println(it.next());
		}
		stack.clear();
	}
}
