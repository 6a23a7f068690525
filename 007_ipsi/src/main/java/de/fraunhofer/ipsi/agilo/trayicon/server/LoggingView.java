/*
 * Shows live log output in a table backed by LogTableModel, with combo boxes above it for the
 * number of rows kept and the lowest level shown. Each selector's listener writes straight into
 * the model, and the model's initial values set the selectors' starting choices. Rows are colored
 * by a six-character thread-name prefix (background) and by level (foreground), and the first
 * column shows an icon with a stack-trace tooltip for logged throwables. After every model change
 * the table scrolls to its end. The startup message is logged after setupGUI, once the model is
 * registered as a log listener.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

class LoggingView extends JPanel implements IUpdatablePanel {
	
	//
	// Constants.
	//
	
	private static final ILogger log = 
        LogFactory.getLogger(LoggingView.class);

	/**
	 * Choices for how many rows the model keeps; the model's starting size of 100 must be one of
	 * these for the initial selection to match.
	 */
	private static final Integer[] SIZES = {
		new Integer(10),
		new Integer(100),
		new Integer(1000),
		new Integer(10000)
	};
	
	private static final Border COMBO_BORDER = new EmptyBorder(1, 1, 1, 3);
	
	
	//
	// Static fields.
	//

	private static final HashMap THREAD_COLORS = new HashMap();
	
	//
	// Fields.
	//
	
	private LogTableModel tableModel;
	private JComboBox sizeSelector;
	private JComboBox levelSelector;
	
	
	//
	// Constructors and initialization.
	//
	
	LoggingView() {
		super(new BorderLayout());

		setupGUI();
		
		log.info("Logging started");
	}
	

	private void setupGUI() {
		fillThreadColors();

		// Initial log level 2 corresponds to INFO.
		this.tableModel = new LogTableModel(100, 2);
		
		final JTable table = new JTable(this.tableModel);
		// With auto-resize off the preferred widths below are used as given, and the scroll pane
		// scrolls horizontally instead of squeezing columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.setRowHeight(19);
		// LogTableModel reports String for every column, so this renderer applies to all columns
		// except column 0, which gets its own renderer just below.
		table.setDefaultRenderer(String.class, new MyRenderer());
		
		table.getColumnModel().getColumn(0).setPreferredWidth(19);
		table.getColumnModel().getColumn(0).setResizable(false);
		table.getColumnModel().getColumn(0).setCellRenderer(new MyThrowableRenderer());
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth( 80);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		table.getColumnModel().getColumn(4).setPreferredWidth(200);
		table.getColumnModel().getColumn(5).setPreferredWidth(100);
		table.getColumnModel().getColumn(6).setPreferredWidth(500);
		table.getColumnModel().getColumn(7).setPreferredWidth( 50);

		add(new JScrollPane(table), BorderLayout.CENTER);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		panel.setBorder(new EmptyBorder(0, 0, 6, 0));

		addSizeSelector(panel);
		addLevelSelector(panel);

		add(panel, BorderLayout.NORTH);
        
        // The scroll request asks for the cell rect at index rowCount, one past the last row, so
        // the view follows newly added entries at the bottom.
        this.tableModel.addTableModelListener(new TableModelListener(){
            public void tableChanged(final TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        table.scrollRectToVisible(table.getCellRect(
                            LoggingView.this.tableModel.getRowCount(),
                            e.getColumn(), true));
                    }
                });              
            };            
        });
	}


	/**
	 * Keys are six-character thread-name prefixes, compared after getBackgroundColor cuts names to
	 * six characters; names with no matching prefix get white.
	 */
	private void fillThreadColors() {
		THREAD_COLORS.put("Messag", new Color(244, 244, 255));
		THREAD_COLORS.put("IOHand", new Color(228, 244, 228));
		THREAD_COLORS.put("AWT-Ev", new Color(247, 244, 228));
		THREAD_COLORS.put("Thread", Color.white);
	}


	private void addSizeSelector(JPanel panel) {
		panel.add(new JLabel(Res.getString("panel.logging.size")));
		panel.add(Box.createHorizontalStrut(6));

		this.sizeSelector = new JComboBox(SIZES);
        ((JComponent) this.sizeSelector.getRenderer()).setBorder(LoggingView.COMBO_BORDER);

        this.sizeSelector.setEditable(false);
		// Choosing a size calls setMaxEntries, which drops the oldest rows when the new limit is
		// smaller, e.g. from 100 to 10 removes rows 0 to 89.
		this.sizeSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableModel.setMaxEntries(((Integer) sizeSelector.getSelectedItem()).intValue());
			}
		});
		
		this.sizeSelector.setSelectedItem(new Integer(this.tableModel.getMaxEntries()));

		panel.add(this.sizeSelector);
		panel.add(Box.createHorizontalStrut(6));
	}


	private void addLevelSelector(JPanel panel) {
		panel.add(new JLabel(Res.getString("panel.logging.level")));
		panel.add(Box.createHorizontalStrut(6));

		// The items come from LevelHandler.LEVELS in order, so a combo index equals the level
		// integer (Trace 0 to Fatal 5); setSelectedIndex below relies on this.
		this.levelSelector = new JComboBox(LevelHandler.LEVELS);
	    this.levelSelector.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
                ((JComponent) LoggingView.this.levelSelector.getRenderer()).setBorder(LoggingView.COMBO_BORDER);
				try {
					// For the closed combo's displayed value index is -1, which throws here and
					// falls back to black, so only list entries get their level color.
					c.setForeground(LevelHandler.LEVEL_COLORS[index]);
				} catch (ArrayIndexOutOfBoundsException e) {
					c.setForeground(Color.black);
				}
				
				return c;
	        }
	    });
		
	    this.levelSelector.setEditable(false);
	    this.levelSelector.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		String level = (String) levelSelector.getSelectedItem();
	    		// getLevelInt trims and uppercases, so "Warn" gives 3; the new level only filters
	    		// events logged afterwards and rows already shown stay.
	    		tableModel.setLogLevel(LevelHandler.getLevelInt(level));
	    	}
	    });
	    
	    this.levelSelector.setSelectedIndex(this.tableModel.getLogLevel());

		panel.add(this.levelSelector);
	}
 

	//
	// Override IUpdatablePanel.
	//
	
	public void updatePanel() {
		// Nothing to do here.
	}
	
	
	//
	// Helper.
	//
	
	private Color getBackgroundColor(int row) {
		String threadName = (String) this.tableModel.getValueAt(row, 3);
		
		// Cutting to six characters lets a whole family of thread names share one color; names of
		// six characters or fewer are looked up unchanged.
		if (threadName.length() > 6) {
			threadName = threadName.substring(0, 6);
		}
		
		Color color = (Color) THREAD_COLORS.get(threadName);

		if (color == null) {
			color = Color.white;
        }
		
        return color;
	}
	

	//
	// Inner class.
	//
	
	private class MyThrowableRenderer extends DefaultTableCellRenderer {
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
	        JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	        
	        // The cell value is the Throwable itself, so its text is cleared and only an icon is
	        // shown.
	        l.setText(null);
	        
	        if (value != null) {
	        	// Exceptions get one icon and every other Throwable gets the error icon, matching
	        	// the split made by the model's tooltip text.
	        	l.setIcon(value instanceof Exception ? Res.getIcon("exception.png") : Res.getIcon("error.png"));
                
	        } else {
	        	l.setIcon(null);
	        }

	        if (isSelected) {
                super.setBackground(table.getSelectionBackground());
            } else {
                l.setBackground(getBackgroundColor(row));
            }

	        // The tooltip is null for rows without a throwable, which removes any tooltip from the
	        // reused renderer label.
	        String tooltipText = tableModel.getToolTipTextThrowable(row);
	        l.setToolTipText(tooltipText);
	        
	        return l;
	    }
	}
	
	private class MyRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column) {

			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setForeground(getForegroundColor(row));
			
			// The tooltip shows level, logger name and the message cut to 60 characters plus an
			// ellipsis, whichever column is hovered.
			String tooltipText = tableModel.getToolTipText(row, column);
			((JComponent) c).setToolTipText(tooltipText);
			
            if (isSelected) {
                super.setBackground(table.getSelectionBackground());
            } else {
                c.setBackground(getBackgroundColor(row));
            }
 
			return c;
		}

		private Color getForegroundColor(int row) {
			// Column 7 holds the level uppercased; LevelHandler maps unknown names to black.
			String levelName = (String) tableModel.getValueAt(row, 7);
			return LevelHandler.getLevelColor(levelName);
		} 
	}
}
