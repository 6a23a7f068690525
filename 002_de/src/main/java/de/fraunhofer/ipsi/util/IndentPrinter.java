package de.fraunhofer.ipsi.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;

/**
 * Class for indented output.
 * <br>
 */
public class IndentPrinter {

	/** Current indentation. */
	private int indent;
	
	/** Indentation step size. */
	private int div;
	
	/** PrintWriter. */
	private PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out));
    
	/** <code>true</code> iff current line is empty. */
	private boolean isNewLine = true;
    
	/** <code>true</code> iff a new line should be started as soon as an output
	 *  occurs. */
	private boolean makeNewLine = false;

	/** <code>true</code> iff an empty line exists. */
	private boolean isEmptyLine = false;

	/**
	 * Constructs a new <code>IndentPrinter</code> with initially no
	 * indentation and indentation step size 2.
	 */
	public IndentPrinter() {
		indent = 0;
		div = 2;
	}
	
	/**
	 * Constructs a new <code>IndentPrinter</code> with initially no
	 * indentation, indentation step size 2, and writes output to the given writer.
	 */
	public IndentPrinter(Writer output) {
		// this() first sets indentation 0 and step 2; the System.out writer from the field
		// initializer is then replaced.
		this();
		if (output instanceof PrintWriter) {
			out = (PrintWriter) output;
		} else {
			out = new PrintWriter(output);
		}
	}
	
	/**
	 * Sets the indentation step size to <code>size</code> empty characters.
	 * @param size New indentation step size.
	 */
	public void setIndent(int size) {
		div = size;
	}
	
	/**
	 * Returns the indentation step size, i.e. number of empty characters
	 * per indentation step.
	 * @return Indentation step size
	 */
	public int getIndent() {
		return div;
	}
	
	/**
	 * Increases indentation.
	 */
	public void indentIncrease() {
		indent += div;
	}

	/**
	 * Decreases indentation.
	 */
	public void indentDecrease() {
		// Indentation never goes below zero; if the step was enlarged so that indent < div, it
		// stays unchanged.
		if (indent >= div) {
			indent -= div;
		}
	}

	/**
	 * Prints <code>o</code> to the output.
	 */
	public void print(Object o) {
		// Runs of \n and \r collapse into one break, so \r\n counts once and blank lines inside o
		// vanish. A trailing break produces no newline.
		StringTokenizer tok = new StringTokenizer(o.toString(), "\n\r");
		while (tok.hasMoreTokens()) {	
			// The break is deferred to here, so an indentation change made after newLine still
			// applies to the next line.
			if (makeNewLine) {
				printNewLine();
			}
			out.print(tok.nextToken());
			isNewLine = false;
			isEmptyLine = false;
            if (tok.hasMoreTokens()) {
            	newLine();
            }
		}
		out.flush();
	}
	
	/**
	 * Prepares making a new line: a newline is output at the next occurrence
	 * of a <code>print</code> 
	 */	
	public void newLine() {
		makeNewLine = true;
	}
    
	/**
	 * Adds empty line.
	 */
	public void emptyLine() {
		if (!isEmptyLine) {
			// Ends a line that has text, then defers one more break, giving one blank line;
			// repeated calls add nothing until something is printed.
			if (!isNewLine) {
				printNewLine();
			}
	    	newLine();
			isEmptyLine = true;
		}
	}
	
	/** Writes a line break followed by the current indentation. */
	private void printNewLine() {
		out.print("\n");
	    for (int i = 0; i < indent; i++) {
	    	out.print(" ");	
	    }
	    makeNewLine = false;
	    isNewLine = true;
	    out.flush();
	}

}
