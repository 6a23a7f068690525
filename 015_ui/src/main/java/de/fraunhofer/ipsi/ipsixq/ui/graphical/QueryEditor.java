package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.LineNumberListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.NameChangedListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.OpenSaveListener;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.UndoStateListener;

import java.awt.Font;
import java.awt.event.MouseListener;

/**
 * Editor for one or more queries, driven by the menu and toolbar actions of the main window.
 */
public interface QueryEditor
{
	public void newQuery();

	public void openQuery();

	public void openQuery(String path);

	/**
	 * @return false if the user cancelled
	 */
	public boolean closeQuery();

	public boolean closeAll();

	public boolean saveQuery();

	public boolean saveAll();

	public boolean saveQueryAs();

	public void cut();

	public void copy();

	public void paste();

	public void delete();

	public void undo();

	public void redo();

	public void selectAll();

	/**
	 * The text of the current query
	 */
	public String getQuery();

	public void addLineNumberListener(LineNumberListener lis);

	public void addUndoStateListener(UndoStateListener lis);

	public void addOpenSaveListener(OpenSaveListener lis);

	public void addNameChangedListener(NameChangedListener lis);

	public void addExtraMouseListener(MouseListener lis);

	public void fireLineNumberChanged();

	public Font getUserFont();

	public void setUserFont(Font font);

	public String getName();
}
