/*
 * Shows a tree-table model as a Swing table whose rows are the tree's currently visible rows. A
 * row index is mapped through the JTree to a path, and the last node of that path is passed with
 * the column to the tree-table model for values, editability and edits. Expanding or collapsing
 * the tree, and every change the tree-table model reports, make the table reload all its data.
 * Changes from the model are fired later on the event thread.
 */
package de.fraunhofer.ipsi.agilo.common.util.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows an {@link ITreeTableModel} as a table: one row per visible row of
 * the tree.
 */
public class TreeTableModelAdapter extends AbstractTableModel {
    private final JTree tree;
    private final ITreeTableModel treeTableModel;

    public TreeTableModelAdapter(ITreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;
        // Expanding or collapsing changes which nodes are visible, so the row count and every row
        // index after the node shift; only a full data change covers that.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });
        // The tree updates its rows on the same events, so the table is told
        // afterwards.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }
    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }
    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }
    /**
     * The row count is the tree's visible row count, not the number of nodes in the model, so
     * collapsed children have no rows.
     */
    public int getRowCount() {
        return tree.getRowCount();
    }
    /**
     * The row must be a visible row of the tree, from 0 to getRowCount() - 1, because
     * getPathForRow gives null for any other index.
     */
    private Object nodeForRow(int row) {
        return tree.getPathForRow(row).getLastPathComponent();
    }
    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }
    public boolean isCellEditable(int row, int column) {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }
    public void setValueAt(Object value, int row, int column) {
        treeTableModel.setValueAt(value, nodeForRow(row), column);
    }
    /**
     * The notification is queued on the event dispatch thread instead of being fired at once. Each
     * model event in a burst queues its own full reload.
     */
    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }
}
