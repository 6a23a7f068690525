/*
 * Keeps a list of recently opened or saved query files and mirrors it into a menu whose items
 * reopen a file in the editor. Open and Save As notifications add the absolute path to the shared
 * HistoryCollection and rebuild the menu. refreshMenu uses the menu, so setMenu must be called
 * before any such notification. loadHistory and saveHistory move the collection to and from the
 * file named by the system property "history", using Java serialization.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.OpenSaveListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class History
	implements OpenSaveListener
{
	private final HistoryCollection history;
	private QueryEditor editor;
	private JMenu menu;
	
	public History(QueryEditor editor, HistoryCollection col)
	{
		this.editor = editor;
		history = col;
	}
	
	public void setMenu(JMenu menu)
	{
        if(menu == null) throw new NullPointerException("The menu must not be null!");
        
		this.menu = menu;
		refreshMenu();
	}
	
	public void fileOpened(File file)
	{
		// Storing absolute paths makes the collection's duplicate check compare full paths.
		history.add(file.getAbsolutePath());
		refreshMenu();
	}
	
	public void fileSavedAs(File file)
	{
		history.add(file.getAbsolutePath());
		refreshMenu();
	}
	
	private void refreshMenu()
	{
		// The menu is rebuilt from scratch in the collection's order, most recent first.
		menu.removeAll();
		
		Iterator it = history.iterator();
		while (it.hasNext())
		{
			String path = (String)it.next();
			
			JMenuItem item = new JMenuItem(path);
			item.addActionListener(new OpenItemListener(path));
			
			menu.add(item);
		}
	}
	
	class OpenItemListener
		implements ActionListener
	{
		private final String path;
		
		OpenItemListener(String path)
		{
			// Each item keeps the path captured when the menu was built.
			this.path = path;
		}
		
		public void actionPerformed(ActionEvent e)
		{
            editor.openQuery(path);
		}
	}

    public static HistoryCollection loadHistory()
    {
        // load the history
        HistoryCollection col = null;

        String historyLocation = System.getProperty("history");
        if(historyLocation != null)
        {
            File file = new File(historyLocation);

            try
            {
                FileInputStream fin = new FileInputStream(file);
                try
                {
                    ObjectInputStream in = new ObjectInputStream(fin);
                    // The cast throws ClassCastException if the file holds another type; that and
                    // any read error are reported, and the empty default below is used.
                    col = (HistoryCollection)in.readObject();
                }
                finally
                {
                    fin.close();
                }
            }
            catch(FileNotFoundException e)
            {
                // no saved history yet
            }
            catch(Exception e)
            {
                ErrorReporter.reportInternalError(null, e);
            } 
        }

        if(col == null)
        {
            // The fallback keeps at most ten entries. It is used when the property is unset, when
            // the file is missing, or when loading failed.
            col = new HistoryCollection(10);
        }

        return col;
    }

	public void saveHistory()
	{
		// save history
		String historyLocation = System.getProperty("history");
		if (historyLocation != null)
		{
			File file = new File(historyLocation);
            
			try
			{
				FileOutputStream fout = new FileOutputStream(file);
				try
				{
					ObjectOutputStream out = new ObjectOutputStream(fout);
					out.writeObject(history);
					// Closing the object stream flushes its buffered data to the file before the
					// outer close.
					out.close();
				}
				finally
				{
					fout.close();
				}
			}
			catch (Exception e)
			{
				// failures are ignored
			}
		}
	}
}
