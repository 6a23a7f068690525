/*
 * Keeps each listener and the user font in fields and copies them onto an editor when addEditor
 * adds it, while the add methods and setUserFont also apply them to tabs already open. Edit, save
 * and query calls go to the editor in the selected tab. Because the pane listens to its own
 * selection changes, switching tabs makes the newly selected editor re-fire its undo and
 * line-number state. closeAll and saveAll walk the tabs by selecting each one in turn, and closing
 * the last tab adds a new empty query.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.LineNumberListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.NameChangedListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.OpenSaveListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.UndoStateListener;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One tab per query, each a HighlightingEditor; there is always at least one tab. Edit
 * operations work on the selected tab. Listeners given here are registered on every editor,
 * present and future.
 */
public class MultipleEditor
	extends JTabbedPane
	implements QueryEditor, ChangeListener
{
	/**
	 * Listeners are kept in the order they were added so addEditor can register them on editors
	 * opened later.
	 */
	private final List lineNumberListeners = new ArrayList();
	private final List undoStateListeners = new ArrayList();
	private final List openSaveListeners = new ArrayList();
	private final List nameChangedListeners = new ArrayList();
	private final List mouseListeners = new ArrayList();
	/**
	 * Created on the first openQuery and reused afterwards; its file filter is made with the
	 * editor selected at that first call.
	 */
	private JFileChooser openDialog;
	/**
	 * Null until setUserFont is called; once set, it is given to every editor that addEditor adds.
	 */
	private Font userFont;

	public MultipleEditor()
	{
		addChangeListener(this);
		newQuery();
	}

	/**
	 * Null while the pane holds no tab, which stateChanged and getName check for.
	 */
	private AbstractTextEditor getEditor()
	{
		return (AbstractTextEditor)getSelectedComponent();
	}

	/**
	 * Font and stored listeners are applied before addTab, so they are already in place when
	 * adding and selecting the tab make stateChanged have the editor fire its state.
	 */
	private void addEditor(final AbstractTextEditor editor)
	{
		if (userFont != null)
		{
			editor.setUserFont(userFont);
		}

		Iterator it = lineNumberListeners.iterator();
		while (it.hasNext())
			editor.addLineNumberListener((LineNumberListener)it.next());
		it = undoStateListeners.iterator();
		while (it.hasNext())
			editor.addUndoStateListener((UndoStateListener)it.next());
		it = openSaveListeners.iterator();
		while (it.hasNext())
			editor.addOpenSaveListener((OpenSaveListener)it.next());
		it = nameChangedListeners.iterator();
		while (it.hasNext())
			editor.addNameChangedListener((NameChangedListener)it.next());
		it = mouseListeners.iterator();
		while (it.hasNext())
			editor.addExtraMouseListener((MouseListener)it.next());

		// the tab title follows the editor's name
		editor.addNameChangedListener(new NameChangedListener() {
			public void nameChanged(String name) {
				// The index is looked up when the event comes because closing other tabs shifts
				// it; -1 means this editor is no longer in the pane.
				int index = indexOfComponent(editor);
				if (index >= 0)
					setTitleAt(index, name);
			}
		});

		addTab(editor.getName(), editor);
		setSelectedComponent(editor);
	}

	/**
	 * Tells the listeners about the state of the newly selected editor.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Null between removing the last tab and adding a new one.
		if (getEditor() != null)
		{
			getEditor().fireUndoStateChanged();
			getEditor().fireLineNumberChanged();
		}
	}

	public void newQuery()
	{
		addEditor(new HighlightingEditor());
	}

	public void openQuery()
	{
		if (openDialog == null)
		{
			openDialog = new JFileChooser(".");
			openDialog.setFileFilter(new AbstractTextEditor.XQueryFileFilter(getEditor()));
		}

		if (openDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			openQuery(openDialog.getSelectedFile().getPath());
		}
	}

	public void openQuery(String path)
	{
		File file = new File(path);
		try
		{
			// The editor reads the file when it is constructed; on IOException no tab is added and
			// no listener is told.
			addEditor(new HighlightingEditor(file));

			// Open listeners are told from the stored list only after the new tab exists and is
			// selected.
			Iterator it = openSaveListeners.iterator();
			while (it.hasNext())
			{
				OpenSaveListener lis = (OpenSaveListener)it.next();
				lis.fileOpened(file);
			}
		}
		catch (IOException e)
		{
			ErrorReporter.reportError(this, "Could not open query.", e);
		}
	}

	public boolean closeQuery()
	{
		// If the selected editor's closeQuery returns false, nothing is removed.
		if (!getEditor().closeQuery())
			return false;

		remove(getEditor());
		// When this was the last tab, a new empty query keeps the pane from being empty.
		if (getTabCount() == 0)
			newQuery();

		return true;
	}

	/**
	 * Closes the tabs from the first on; stops with false at the first one the user keeps open.
	 */
	public boolean closeAll()
	{
		while (getTabCount() > 0)
		{
			// Always index 0 because remove(0) shifts the rest down; selecting it makes getEditor
			// return that editor and shows it to the user.
			setSelectedIndex(0);
			if (!getEditor().closeQuery())
				return false;
			remove(0);
		}
		// Reached only after every tab closed, so the pane again holds exactly one empty query.
		newQuery();

		return true;
	}

	public boolean saveQuery()
	{
		return getEditor().saveQuery();
	}

	public boolean saveAll()
	{
		// Selecting each tab routes saveQuery to it; on failure the failing tab stays selected and
		// later tabs are not saved.
		for (int i = 0; i < getTabCount(); i++)
		{
			setSelectedIndex(i);
			if (!getEditor().saveQuery())
				return false;
		}

		return true;
	}

	public boolean saveQueryAs()
	{
		return getEditor().saveQueryAs();
	}

	public void cut() { getEditor().cut(); }

	public void copy() { getEditor().copy(); }

	public void paste() { getEditor().paste(); }

	public void delete() { getEditor().delete(); }

	public void undo() { getEditor().undo(); }

	public void redo() { getEditor().redo(); }

	public void selectAll() { getEditor().selectAll(); }

	public String getQuery()
	{
		return getEditor().getQuery();
	}

	public void addLineNumberListener(LineNumberListener lis)
	{
		// Stored for editors added later and registered on every open editor now; the other add
		// methods work the same way.
		lineNumberListeners.add(lis);
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).addLineNumberListener(lis);
	}

	public void addUndoStateListener(UndoStateListener lis)
	{
		undoStateListeners.add(lis);
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).addUndoStateListener(lis);
	}

	public void addOpenSaveListener(OpenSaveListener lis)
	{
		openSaveListeners.add(lis);
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).addOpenSaveListener(lis);
	}

	public void addNameChangedListener(NameChangedListener lis)
	{
		nameChangedListeners.add(lis);
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).addNameChangedListener(lis);
	}

	public void addExtraMouseListener(MouseListener lis)
	{
		mouseListeners.add(lis);
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).addExtraMouseListener(lis);
	}

	public void fireLineNumberChanged()
	{
		getEditor().fireLineNumberChanged();
	}

	public Font getUserFont()
	{
		// Reads the selected editor's font, not the stored userFont, which stays null until
		// setUserFont is called.
		return getEditor().getUserFont();
	}

	/**
	 * Sets the font of every editor, and of those opened later.
	 */
	public void setUserFont(Font font)
	{
		userFont = font;
		for (int i = 0; i < getTabCount(); i++)
			((AbstractTextEditor)getComponentAt(i)).setUserFont(font);
	}

	/**
	 * The name of the selected query
	 */
	public String getName()
	{
		// Overrides the component name with the selected query's name; null while no tab is
		// present.
		return getEditor() == null ? null : getEditor().getName();
	}
}
