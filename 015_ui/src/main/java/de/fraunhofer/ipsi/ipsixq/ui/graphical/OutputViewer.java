package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.event.MouseListener;

/**
 * Read-only view of a text output.
 */
public interface OutputViewer
{
	public void setOutput(String content);

	public void clear();

	/**
	 * Copies the output to the clipboard.
	 */
	public void copy();

	public void saveOutput();

	public void addExtraMouseListener(MouseListener lis);
}
