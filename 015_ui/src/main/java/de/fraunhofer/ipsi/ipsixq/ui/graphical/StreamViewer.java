/*
 * Appends each string passed to setOutput to the end of the inherited output text, and rejects
 * null.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

public class StreamViewer extends PlainViewer {
	public void setOutput(String content) {
		if (content == null)
			throw new NullPointerException("The content must not be null!");
		output.setText(output.getText() + content);
	}
}
