/*
 * Shows the JVM system properties as a key and value table that the user can sort by clicking its
 * header. A cell whose text is wider than its column shows the full text as a tooltip placed over
 * the cell itself. Each updatePanel call makes the model re-read the key set.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

class TablePropertiesView extends JPanel implements IUpdatablePanel {
	private PropertiesTableModel model;

	public TablePropertiesView() {
		super(new BorderLayout());
		model = new PropertiesTableModel();
		setupGUI();
	}

	private void setupGUI() {

		TableSorter sorter = new TableSorter(model);
		JTable table = new JTable(sorter) {
			public Point getToolTipLocation(MouseEvent event) {
				int row = rowAtPoint(event.getPoint());
				int column = columnAtPoint(event.getPoint());
				Rectangle rect = getCellRect(row, column, false);
				Point p = rect.getLocation();
				Dimension intercellSpacing = getIntercellSpacing();
				// Moving the tooltip up and left by the intercell spacing puts its text over the
				// cell's own text.
				return new Point(p.x - intercellSpacing.width, p.y - intercellSpacing.height);
			}
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				JComponent comp = (JComponent)super.prepareRenderer(renderer, row, column);
				// Row and column are view indices here, so the value comes through the sorter in
				// displayed order.
				String value = getValueAt(row, column).toString();
				int length = comp.getFontMetrics(comp.getFont()).stringWidth(value);
				// Compares pixel widths; for example, text 300 pixels wide in a 200-pixel column
				// gets a tooltip.
				if (getColumnModel().getColumn(column).getWidth() < length) {
					comp.setToolTipText(value);
				}
				else {
					// The renderer component is reused for every cell, so a tooltip left from a
					// previous cell must be cleared.
					comp.setToolTipText(null);
				}
				return comp;
			}
		};
		sorter.setTableHeader(table.getTableHeader());
		table.setRowHeight(table.getRowHeight() + 1);
	
		add(new JScrollPane(table), BorderLayout.CENTER);

	}

	public void updatePanel() {
		model.updateModel();
	}

	private class PropertiesTableModel extends AbstractTableModel {
		private ArrayList propKeys;
		public PropertiesTableModel() {
			propKeys = new ArrayList();
			updateModel();
		};
		/**
		 * Takes a sorted snapshot of the property keys. Values are read live in getValueAt, so a
		 * value can differ from the one present at snapshot time. The table is told only when
		 * keys were added or removed, so a refresh without such a change keeps its selection.
		 */
		private void updateModel() {
			ArrayList oldKeys = new ArrayList(propKeys);
			propKeys.clear();
			propKeys.addAll(System.getProperties().keySet());
			Collections.sort(propKeys);
			if (!propKeys.equals(oldKeys)) {
				fireTableDataChanged();
			}
		}
		public String getColumnName(int column) {
			// Column 0 is the key, and any other index is labelled as the value.
			return column == 0 ? Res.getString("panel.properties.key") : Res.getString("panel.properties.value");
		}
		public int getColumnCount() {
			return 2;
		}
		public int getRowCount() {
			return propKeys.size();
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			String propKey = (String)propKeys.get(rowIndex);
			// Values are looked up live, not taken from the snapshot.
			return columnIndex == 0 ? propKey : System.getProperty(propKey);
		}
	}
}
