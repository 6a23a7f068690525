/*
 * Holds one output in a read-only monospaced text area inside a scroll pane; setOutput and clear
 * replace that text, and copy and saveOutput read it back. The area is protected so subclasses
 * work on the same text, and the file chooser is created on the first save and reused afterwards.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an output as plain, non-editable text. setOutput replaces the text.
 */
public class PlainViewer
	extends JScrollPane
	implements OutputViewer
{
	protected final JTextArea output;
	private JFileChooser saveDialog;

	public PlainViewer()
	{
		output = new JTextArea();
		output.setEditable(false);
		output.setFont(new Font("monospaced", Font.PLAIN, 12));
		setViewportView(output);
	}

	public void setOutput(String content)
	{
		output.setText(content);
	}

	public void clear()
	{
		output.setText("");
	}

	/**
	 * Copies the selected text, or the whole output if nothing is selected.
	 */
	public void copy()
	{
		String s = output.getSelectedText();
		// getSelectedText gives null when nothing is selected, and that is the case that falls
		// back to the whole text.
		if (s == null)
		{
			s = output.getText();
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
	}

	public void saveOutput()
	{
		if (saveDialog == null)
		{
			saveDialog = new JFileChooser(".");
		}

		if (saveDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				// FileWriter encodes with the platform default charset. The finally closes the
				// writer even when write fails, and an IOException from opening, writing or
				// closing is reported rather than thrown.
				BufferedWriter out = new BufferedWriter(new FileWriter(saveDialog.getSelectedFile()));
				try
				{
					out.write(output.getText());
				}
				finally
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				ErrorReporter.reportError(this, "Could not save output.", e);
			}
		}
	}

	public void addExtraMouseListener(MouseListener lis)
	{
		if(lis == null) throw new NullPointerException("The mouseListener must not be null!");

		output.addMouseListener(lis);
	}
}
