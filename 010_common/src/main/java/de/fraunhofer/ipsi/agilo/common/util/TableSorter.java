package de.fraunhofer.ipsi.agilo.common.util;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table model that wraps another one and lets the user sort the table by
 * clicking a column header. Row indices the table hands out are view
 * indices; JTable maps them to rows of the wrapped model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
    private TableModel model;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    /**
     * Sorts the header's table by the clicked column.
     */
    public void setTableHeader(JTableHeader header) {
        JTable table = header.getTable();
        TableRowSorter sorter = new TableRowSorter(this);
        sorter.setSortsOnUpdates(true);
        table.setRowSorter(sorter);
    }

    public void tableChanged(TableModelEvent e) {
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
                e.getColumn(), e.getType()));
    }

    public int getRowCount() {
        return model.getRowCount();
    }
    public int getColumnCount() {
        return model.getColumnCount();
    }
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }
    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }
    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }
}
