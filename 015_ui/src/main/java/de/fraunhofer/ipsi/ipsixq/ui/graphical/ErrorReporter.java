/*
 * Shows error dialogs built on JOptionPane with an OK button and a Details toggle. The toggle
 * swaps the plain message for a panel holding the message and the exception's stack trace. Each
 * static helper creates one ErrorPane per report and shows it at once. show sets the dialog field,
 * which the toggle listener later uses to re-pack the dialog for its new content.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorReporter
{
	public static void reportError(Component parent, String message, Throwable error)
	{
		new ErrorPane(message, error).show(parent, "Error");
	}
	
	public static void reportInternalError(Component parent, Throwable error)
	{
		new ErrorPane("An internal error occured.", error).show(parent, "Internal Error");
	}
	
	private static class ErrorPane
	{
		private JOptionPane pane;
		/**
		 * Shared by all clicks of the details button; it is true while the stack trace panel is
		 * shown.
		 */
		private boolean details;
		private JDialog dialog;
		
		ErrorPane(String message, Throwable error)
		{
			// a details button
			JButton button = new JButton("Details >>");
			button.addActionListener(new DetailsListener(message, button, error));
			
			// The option pane
			pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
			                       null, new Object[] { "OK", button }, null);
		}
		
		class DetailsListener implements ActionListener
		{
			private JPanel panel;
			private final String message;
			private final JButton button;
			private final Throwable error;
			
			DetailsListener(String message, JButton button, Throwable error)
			{
				this.message = message;
				this.button = button;
				this.error = error;
			}
			
			public void actionPerformed(ActionEvent e)
			{
				if (details)
				{
					pane.setMessage(message);
					button.setText("Details >>");
					details = false;
				}
				else
				{
					// The panel is built on the first expansion and then kept, so the stack trace
					// is rendered only once.
					if (panel == null)
					{
						panel = new JPanel(new BorderLayout(5, 5));
						panel.add("North", new JLabel(message));
						
						StringWriter stackTrace = new StringWriter();
						error.printStackTrace(new PrintWriter(stackTrace));
						
						JTextArea textArea = new JTextArea(7, 50);
						textArea.setFont(textArea.getFont().deriveFont(10f));
						textArea.setText(stackTrace.toString());
						// Caret position 0 keeps the text scrolled to the top of the trace.
						textArea.setCaretPosition(0);
						textArea.setEditable(false);
						textArea.setBackground(Color.lightGray);
						
						panel.add("Center", new JScrollPane(textArea));
					}
					
					button.setText("Details <<");
					pane.setMessage(panel);
					details = true;
				}
				
				// pack resizes the dialog to fit whichever content was just set, larger or
				// smaller.
				dialog.pack();
				dialog.show();
			}
		}
		
		public void show(Component parent, String title)
		{
			// createDialog returns a modal dialog, so show blocks until the user closes it.
			dialog = pane.createDialog(parent, title);
			dialog.show();
		}
	}
}
