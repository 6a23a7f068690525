/*
 * Query editor on a JEditorPane whose XQueryEditorKit supplies the highlighting document, shown in
 * a monospaced 12-point font. Caret moves reported by the base class arrive at
 * fireLineNumberChanged, which turns the caret offset into 1-based line and column numbers for the
 * line number listeners.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.editor.XQueryEditorKit;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.LineNumberListener;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class HighlightingEditor
	extends AbstractTextEditor
{
	private final XQueryEditorKit editorKit;

	public HighlightingEditor()
	{
		super(new JEditorPane());
		
		// creates highlighting document
		((JEditorPane)input).setEditorKitForContentType("text/xquery", editorKit = new XQueryEditorKit());
		((JEditorPane)input).setContentType("text/xquery");
		input.setFont(new Font("monospaced", Font.PLAIN, 12));

		// Setting the content type installs a fresh document from the kit, so the undo listener
		// that the base constructor attached to the old document has to be added again.
		input.getDocument().addUndoableEditListener(this);
	}

	public HighlightingEditor(File file) throws IOException
	{
		super(new JEditorPane(), file);

        // The text loaded by the base constructor is saved first, because switching the content
        // type below replaces the document with an empty one.
        String s = input.getText();

		// creates highlighting document
		((JEditorPane)input).setEditorKitForContentType("text/xquery", editorKit = new XQueryEditorKit());
		((JEditorPane)input).setContentType("text/xquery");
		input.setFont(new Font("monospaced", Font.PLAIN, 12));

		input.setText(s);
		input.setCaretPosition(0);
		// Registered after setText, so the reloaded text is not recorded as an edit and the editor
		// starts unmodified.
		input.getDocument().addUndoableEditListener(this);
	}
	
	public void setUserFont(Font font)
	{
		super.setUserFont(font);
		
		// patch down styles
		StyleContext styleContext = editorKit.getStyleContext();
		Style defaultStyle = styleContext.getStyle("default");
		
		// Family and size go to the "default" style; every token style inherits them from it.
		StyleConstants.setFontFamily(defaultStyle, font.getFamily());
		StyleConstants.setFontSize(defaultStyle, font.getSize());
	}
	
	public void fireLineNumberChanged()
	{
		try
		{
			int pos = input.getCaretPosition();
			
			String textPart = input.getDocument().getText(0, pos);
			
			char[] chars = textPart.toCharArray();
			int line = 0;
			int col = 0;
			
			for (int i = 0; i < chars.length; i ++)
			{
				if (chars[i] == '\n')
				{
					// unix line wrapping
					line ++;
					col = 0;
				}
				else if (chars[i] == '\r')
				{
					// windows or mac line wrapping
					line ++;
					col = 0;
					
					if (i + 1 < chars.length && chars[i + 1] == '\n')
					{
						// skip windows line wrap
						i ++;
					}
				}
				else
				{
					col ++;
				}
			}
			
			Iterator it = lineNumberListeners.iterator();
			while (it.hasNext())
			{
				LineNumberListener lis = (LineNumberListener)it.next();
				// Both counters start at 0, so one is added to report 1-based positions.
				lis.positionChanged(line + 1, col + 1, pos);
			}
		}
		catch (BadLocationException ex)
		{
			ErrorReporter.reportInternalError(this, ex);
		}
	}
}
