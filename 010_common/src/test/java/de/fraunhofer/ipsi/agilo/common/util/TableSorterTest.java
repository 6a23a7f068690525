package de.fraunhofer.ipsi.agilo.common.util;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableSorterTest {

    @Test
    public void viewRowsMapToModelRowsAfterHeaderSort() {
        DefaultTableModel model = new DefaultTableModel(
                new Object[][] { { "b" }, { "c" }, { "a" } }, new Object[] { "name" });
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());

        // what a click on the column title does
        table.getRowSorter().toggleSortOrder(0);
        assertEquals("a", table.getValueAt(0, 0));
        assertEquals(2, table.convertRowIndexToModel(0));

        // changes of the wrapped model reach the table and are sorted in
        model.addRow(new Object[] { "0" });
        model.setValueAt("d", 0, 0);
        assertEquals(4, table.getRowCount());
        assertEquals("0", table.getValueAt(0, 0));
        assertEquals("d", table.getValueAt(3, 0));
    }
}
