package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogListener;
import de.fraunhofer.ipsi.agilo.common.logging.LogEvent;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * 
 * This model holds the events to show within the GUI. It implements
 * the {@link javax.swing.table.TableModel} interface to be used as input
 * for all {@link javax.swing.JTable} classes and registers itself as a
 * {@link de.fraunhofer.ipsi.agilo.common.logging.ILogListener}.
 * <p>
 * This class extends the {@link javax.swing.table.AbstractTableModel} class
 * and implements the {@link ILogListener} interface.
 * 
 */
class LogTableModel extends AbstractTableModel implements ILogListener {

	//
	//  Private(!) constants.
	//

	private static final String ELLIPSIS = "...";
    
	
	//
	// Static final fields.
	//

	// Filled by the constructor.
	private static final String[] colNames = new String[8];

	private static final DateFormat DF_DATE = DateFormat.getDateInstance();
	/**
	 * Time with milliseconds, e.g. 14:03:07,042. The date part follows the default locale.
	 */
	private static final DateFormat DF_TIME = new SimpleDateFormat("HH:mm:ss,SSS");


	//
	// Fields.
	//
	
	private final Date reusedDate = new Date();
	/**
	 * Kept in arrival order: index 0 is the oldest entry and the first to be dropped.
	 */
	private final Vector entries = new Vector();

	private int maxEntries;
	private int logLevel;


	//
	// Constructor.
	//
	
	/**
	 * This constructor creates an empty table model.
	 * @param maxEntries the maximal number of entries to view
	 * @param logLevel the minimal log level to be shown
	 */
	LogTableModel(int maxEntries, int logLevel) {
		super();
		
		// Column 0 shows the throwable icon and gets a blank header. Columns 1 to 7 use the keys
		// panel.logging.col1 to col7. The array is static, so every new model rewrites the shared
		// names.
		colNames[0] = " ";
        
		for (int i = 1; i < colNames.length; i++) {
			colNames[i] = Res.getString("panel.logging.col" + i);
		}
		
		this.maxEntries = maxEntries;
		this.logLevel = logLevel;
		// Events are not refiltered later, so only what arrives after this call can appear.
		LogFactory.addLogListener(this);
	}

	
	//
	// Property access.
	//

    /**
     * @return the maxEntries
     */
    int getMaxEntries() {
        return this.maxEntries;
    }

    
    /**
     * This method will set the maximal number of entries to show
     * within the GUI.
     * <p>
     * When reducing the number of max entries, this method will call 
     * <code>fireTableRowsDeleted()</code>.
     * 
     * @param maxEntries the maxEntries to set
     * @see #fireTableRowsDeleted(int, int)
     */
    void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
        
        // Entries are dropped from the front, so the removed rows are 0 to removed-1. Shrinking
        // from 1000 entries to 100 reports rows 0 to 899.
        int removedEntries = removeEntriesIfNecessary(maxEntries);
        if (removedEntries > 0)
            fireTableRowsDeleted(0, removedEntries - 1);            
    }


    /**
     * @param level the logLevel to set
     */
    void setLogLevel(int level) {
        this.logLevel = level;
    }


    /**
     * @return the logLevel
     */
    int getLogLevel() {
        return this.logLevel;
    }


    //
    // Interface implementations.
    //


    /**
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return colNames.length;
	}

	
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		Assert.isTrue(column >= 0);
		Assert.isTrue(column < colNames.length);		
		
		return colNames[column]; 
	}

	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return entries.size();
	}

	
	public void logged(final LogEvent event) {
        int levelInt = LevelHandler.getLevelInt(event.getLevel());
       
        // Only events at or above the current level are stored. A later level change does not
        // refilter existing entries.
        if (levelInt >= logLevel) {
            // The list change and the change event are posted with invokeLater so the entries and
            // table listeners are only touched on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { 
                    // Trim to maxEntries - 1 before adding so the size afterwards is at most maxEntries.
                    // With 100 of 100 stored, the oldest is dropped first.
                    removeEntriesIfNecessary(maxEntries - 1);
                    entries.add(event);
                    fireTableDataChanged();
                }
            });
        }
	}


    /**
     * This method will reduce the number of entries until all given
     * criteria are met.
     * 
     * @param entriesToKeep the maximal number of entries to keep
     * @return the number of removed entries
     */
    private int removeEntriesIfNecessary(int entriesToKeep) {
        int count = 0;
        
        // A zero or negative entriesToKeep empties the list.
        while (this.entries.size() > entriesToKeep) {
            this.entries.remove(0);
            count++;
        }
        
        return count;        
    }

	

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex) {
		// Every column reports String, so the String renderer covers them all. Column 0 actually
		// holds a Throwable or null and gets its own renderer.
		return String.class;
	}

	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		LogEvent event = (LogEvent) this.entries.get(rowIndex);
		if (event == null) {
			return "";
		}
		
		// One shared Date is reset per call instead of allocating a new one for every cell.
		this.reusedDate.setTime(event.getTimestamp());
		
		switch (columnIndex) {
			case 0:
				if (event.getThrowable() != null) {
					return event.getThrowable();
				}
				return null;
            case 1:
				return DF_DATE.format(this.reusedDate);
			case 2:
				return DF_TIME.format(this.reusedDate);
			case 3:
				return event.getThreadName();
			case 4:
				return event.getLoggerName();
			case 5:
                return event.getContext();
			case 6:
				return event.getMessage();
			case 7:
				// String.valueOf turns a null level into "NULL" instead of throwing.
				return String.valueOf(event.getLevel()).toUpperCase();
			default:
				return "";
		}
	}
	
	
	//
	// Helper.
	//
	
	/**
	 * Returns the tooltip text for the given row.
	 * @param row The row of the requested tooltip.
	 * @param column the column to be used, should always be one of that
	 *               that contain the message.
	 * @return the requested tooltip body
	 */
	String getToolTipText(int row, int column) {
		StringBuffer buf = new StringBuffer();		
		// Tooltip: the level in bold, the logger name, then the message. Non-breaking spaces pad
		// the HTML edges.
		buf.append("<html><b>&#160;").append(getValueAt(row, 7)).append("</b>&#160;<br>");
		buf.append("&#160;").append(getValueAt(row, 4)).append("&#160;").append("<br>");
		
		String msg = String.valueOf(getValueAt(row, 6));
		// A 75-character message shows its first 60 characters followed by "...".
		if (msg.length() > 60)
			msg = msg.substring(0, 60) + ELLIPSIS;
		
		buf.append("&#160;").append(msg).append("&#160;</html>");
		
		return buf.toString();
	}
	
	
	/**
	 * Returns the tooltip text for the given row displaying the corresponding
	 * exception body in an HTML snippet.
	 * @param row a valid row containing an exception, a value of <code>null</code>
	 *            will be returned otherwise
	 * @return the requested tooltip body, or <code>null</code> if no throwable
	 *         has been logged in the given row
	 */
	String getToolTipTextThrowable(int row) {
		Throwable t = (Throwable) getValueAt(row, 0);
		
		if (t == null)
			return null;
		
		StringBuffer buf = new StringBuffer();
		
		String str = t instanceof Exception ? "panel.logging.tooltip.exception" : "panel.logging.tooltip.error";

        buf.append("<html>&#160;").append(Res.getString(str)).append("<br><br>");
		StringWriter stringWriter = new StringWriter();
		
		t.printStackTrace(new PrintWriter(stringWriter));
		String stacktrace = stringWriter.toString();
		
		// Every character of LINE_SEP is a delimiter, so empty lines vanish. The first line is the
		// throwable itself, and each later line is indented by six spaces.
		StringTokenizer st = new StringTokenizer(stacktrace, SystemHelper.LINE_SEP);
		
		if (st.hasMoreTokens()) {
			buf.append("&#160;").append(st.nextToken());
		}
		
		while (st.hasMoreTokens())
			buf.append("<br>&#160;&#160;&#160;&#160;&#160;&#160;").
				append(st.nextToken()).append("&#160;");
		
		buf.append("</html>");
		
		return buf.toString();
	}
}
