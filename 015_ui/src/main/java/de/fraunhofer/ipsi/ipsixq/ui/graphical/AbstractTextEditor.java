/*
 * Base for query editors: a scroll pane around a Swing text component that tracks undo and redo,
 * loads and saves the text as a file, and forwards events to registered listeners. Every document
 * edit passes through undoableEditHappened into the UndoManager. Whether anything can be undone
 * serves as the modified flag: loading and saving discard all edits, and saveQuery and
 * checkIfSaved test canUndo. Caret moves go to fireLineNumberChanged, which HighlightingEditor
 * implements. The file field ties the editor to its file and drives getName.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.LineNumberListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.NameChangedListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.OpenSaveListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.UndoStateListener;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public abstract class AbstractTextEditor
	extends JScrollPane
	implements QueryEditor, CaretListener, UndoableEditListener
{
	protected final JTextComponent input;
	
	private final UndoManager undoManager;
	/**
	 * Protected because the subclass's fireLineNumberChanged iterates it directly.
	 */
	protected final List lineNumberListeners;
	private final List undoStateListeners;
	private final List openSaveListeners;
	private final List nameChangedListeners;
    private JFileChooser saveDialog;

    /**
     * Null until the text is loaded from a file or saved with Save As; getName and saveQuery test
     * it.
     */
    private File file;

	public AbstractTextEditor(JTextComponent comp)
	{
		input = comp;
		setViewportView(comp);
		
		lineNumberListeners = new ArrayList();
		undoStateListeners = new ArrayList();
		openSaveListeners = new ArrayList();
		nameChangedListeners = new ArrayList();
		undoManager = new UndoManager();
		
		// Caret moves drive the line number notification, and edits to the current document feed
		// the undo manager.
		input.addCaretListener(this);
		input.getDocument().addUndoableEditListener(this);
	}

    public AbstractTextEditor(JTextComponent comp, File file) throws IOException
    {
        // this(comp) runs first, so the listeners are already attached when the text is inserted;
        // the discard below removes that insertion from the undo history.
        this(comp);
        
        if(file == null) throw new NullPointerException("The file must not be null!");
        
        BufferedReader in = new BufferedReader(new FileReader(file));
        StringBuffer s = new StringBuffer();
        try
        {
            for(int c=in.read(); c!=-1; c=in.read())
            {
                s.append((char)c);
            }
        }
        finally
        {
            in.close();
        }
        
        input.setText(s.toString());
        input.setCaretPosition(0);
        // Without this, the loaded text would count as an unsaved edit and closing would prompt to
        // save.
        undoManager.discardAllEdits();
        fireUndoStateChanged();

        this.file = file;
    }

    public void addUndoStateListener(UndoStateListener undo)
	{
        if(undo == null) throw new NullPointerException("The undoStateListener must not be null!");
        
        undoStateListeners.add(undo);
	}
	
	/**
	 * Pushes the current canUndo and canRedo values to every listener; it is called after each
	 * change to the undo history.
	 */
	public void fireUndoStateChanged()
	{
		Iterator it = undoStateListeners.iterator();
		while (it.hasNext())
		{
			UndoStateListener lis = (UndoStateListener)it.next();
			lis.undoStateChanged(undoManager.canUndo(), undoManager.canRedo());
		}
	}
	
	public void addLineNumberListener(LineNumberListener lis)
	{
        if(lis == null) throw new NullPointerException("The lineNumberListener must not be null!");
        
		lineNumberListeners.add(lis);
	}

	public void addExtraMouseListener(MouseListener list)
	{
        if(list == null) throw new NullPointerException("The mouseListener must not be null!");
        
		input.addMouseListener(list);
	}

	public void addNameChangedListener(NameChangedListener list)
	{
        if(list == null) throw new NullPointerException("The nameChangedListener must not be null!");
        
		nameChangedListeners.add(list);
	}

	public void fireNameChanged()
	{
		Iterator it = nameChangedListeners.iterator();
		while (it.hasNext())
		{
			NameChangedListener lis = (NameChangedListener)it.next();
			// Listeners receive the file name, or "New" while no file is set.
			lis.nameChanged(getName());
		}
	}

	public void addOpenSaveListener(OpenSaveListener list)
	{
        if(list == null) throw new NullPointerException("The openSaveListener must not be null!");
        
		openSaveListeners.add(list);
	}
	
	public Font getUserFont()
	{
		return input.getFont();
	}
	
	public void setUserFont(Font font)
	{
        if(font == null) throw new NullPointerException("The font must not be null!");
        
		input.setFont(font);
	}

	public String getQuery()
	{
		return input.getText();
	}
	
	public String getName()
	{
		if(file != null)
		{
            return file.getName();	    	
		}
		
		return "New";
	}

	public void undo()
	{
		// The check avoids the CannotUndoException that UndoManager throws when there is nothing
		// to undo.
		if (undoManager.canUndo())
		{
            undoManager.undo();
			fireUndoStateChanged();
		}
	}
	
	public void redo()
	{
		if (undoManager.canRedo())
		{
            undoManager.redo();
			fireUndoStateChanged();
		}
	}
	
	public void cut()
	{
        input.cut();
	}
	
	public void copy()
	{
        input.copy();
	}
	
	public void paste()
	{
        input.paste();
	}

	public void delete()
	{
		int start = input.getSelectionStart();
		// The length is end minus start, so a selection from 4 to 9 removes 5 characters; with no
		// selection it is 0 and the remove changes nothing.
		int len = input.getSelectionEnd() - input.getSelectionStart();
		
		try
		{
			input.getDocument().remove(start, len);
		}
		catch (BadLocationException e)
		{
			ErrorReporter.reportInternalError(this, e);
		}
	}

	public void selectAll()
	{
		input.selectAll();
	}
	
	public void newQuery()
	{
		// nothing to do here
	}
	
	public void openQuery()
	{
		// nothing to do here
	}
	
    public void openQuery(String file)
    {
		// nothing to do here
    }
    
	public boolean closeQuery()
	{
        // Closing is allowed unless the user cancels the save prompt or a requested save fails.
        return checkIfSaved();
	}
	
	public boolean closeAll()
	{
		// Returning true means closing all is never blocked at this level.
		return true;
	}

	public boolean saveQuery()
	{
        boolean result = true;

        if (file == null)
		{
			result = saveQueryAs();
		}
		else
		{
			// With a file, writing happens only when there are undoable edits; an unmodified text
			// returns true without touching the disk.
			if (undoManager.canUndo())
			{
				try
				{
                    saveIn(file);
			        result = true;
				}
				catch (IOException e)
				{
					ErrorReporter.reportError(this, "Could not save query.", e);
					result = false;
				}
			}
		}
		
		return result;
	}
	
	public boolean saveQueryAs()
	{
        // The chooser is created on first use, starting in the working directory, and is reused
        // afterwards.
        if(saveDialog == null)
        {
            saveDialog = new JFileChooser(".");
            saveDialog.setFileFilter(new XQueryFileFilter(this));
        }

        int result = saveDialog.showSaveDialog(this);

        if(result == JFileChooser.APPROVE_OPTION)
        {
            File newFile = saveDialog.getSelectedFile();
            // The suffix check is case-sensitive: "q" becomes "q.xquery", while "q.XQUERY" becomes
            // "q.XQUERY.xquery".
            if(!newFile.getName().endsWith(".xquery"))
            {
                newFile = new File(newFile.getParent(),
                                   newFile.getName() + ".xquery");
            }

            try
            {
                // Writing comes first. If it throws, the listeners are not notified, file keeps
                // its old value and false is returned.
                saveIn(newFile);

                // notify openSaveListeners
                Iterator it = openSaveListeners.iterator();
                while (it.hasNext())
                {
                    OpenSaveListener lis = (OpenSaveListener)it.next();
                    lis.fileSavedAs(newFile);
                }

                // Set after the open/save listeners and before fireNameChanged, so name listeners
                // see the new file name.
                file = newFile;
                
                fireNameChanged();
                
                return true;
            }
            catch(IOException e)
            {
                ErrorReporter.reportError(this, "Could not save query.", e);
            }
        }

        // Reached when the dialog is cancelled or closed, or when writing failed.
        return false;
    }

	static class XQueryFileFilter extends FileFilter
	{
		private final AbstractTextEditor editor;
		
		XQueryFileFilter(AbstractTextEditor editor)
		{
			this.editor = editor;
		}
		
		public boolean accept(File file)
		{
			// Directories are accepted so the user can move between folders in the chooser.
			if (file.isDirectory())
				return true;
			if (file.getName().endsWith(".xquery"))
				return true;
			
			return false;
		}
		
		public String getDescription()
		{
			return "Query Files (*.xquery)";
		}
	}
		
	public boolean saveAll()
	{
		// nothing to do here, overwrite me
		return true;
	}


    /**
     * Yes saves and returns saveQuery's outcome, which is false if its own dialog is cancelled.
     * Cancel returns false. Any other answer leaves true, so closing goes ahead without saving.
     * With no undoable edits, no prompt appears.
     */
    private boolean checkIfSaved()
	{
		boolean result = true;

		if (undoManager.canUndo())
		{
			int option = JOptionPane.showConfirmDialog(this, "Do you want to save your query?",
			                                           "Save query?", JOptionPane.YES_NO_CANCEL_OPTION,
			                                           JOptionPane.QUESTION_MESSAGE);

			if (option == JOptionPane.YES_OPTION)
			{
				result = saveQuery();
			}
			else if (option == JOptionPane.CANCEL_OPTION)
			{
				result = false;
			}
		}

		return result;
	}

    private void saveIn(File newFile) throws IOException
    {
        BufferedWriter out =  new BufferedWriter(new FileWriter(newFile));

        try
        {
            out.write(getQuery());
        }
        finally
        {
            out.close();
        }

        // Runs only after the write and close succeed, so a failed save keeps the text marked as
        // modified.
        undoManager.discardAllEdits();
        fireUndoStateChanged();
    }

    public void undoableEditHappened(UndoableEditEvent e)
	{
		// Recording the edit before notifying keeps the undo and redo controls in step with every
		// change.
		undoManager.undoableEditHappened(e);
		fireUndoStateChanged();
	}
	
	public void caretUpdate(CaretEvent e)
	{
		// Each caret move, including those caused by typing, recomputes the reported position.
		fireLineNumberChanged();
	}
}
