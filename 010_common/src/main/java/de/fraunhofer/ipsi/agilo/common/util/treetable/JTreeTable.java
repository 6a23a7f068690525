package de.fraunhofer.ipsi.agilo.common.util.treetable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose first column (the one of class {@link ITreeTableModel}) is
 * a tree. Its model is a {@link TreeTableModelAdapter}; tree and table
 * share the selection and the row height.
 */
public class JTreeTable extends JTable {
    protected TreeTableCellRenderer tree;

    public JTreeTable(ITreeTableModel treeTableModel) {
        super();
        tree = new TreeTableCellRenderer(this, treeTableModel);
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        setDefaultRenderer(ITreeTableModel.class, tree);
        setDefaultEditor(ITreeTableModel.class, new TreeTableCellEditor());
        setRowHeight(getRowHeight());
    }
    /**
     * The tree column is never edited; its clicks go to the tree.
     */
    public int getEditingRow() {
        return getColumnClass(editingColumn) == ITreeTableModel.class ? -1 : editingRow;
    }
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }
    public JTree getTree() {
        return tree;
    }
    public void expandAll() {
        // the row count grows while expanding
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
    public void collapseAll() {
        for (int i = tree.getRowCount() - 1; i >= 0; i--) {
            tree.collapseRow(i);
        }
    }

    /**
     * Passes mouse events on the tree column to the tree, so that nodes can
     * be expanded and collapsed, and never starts editing.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            return tree;
        }
        public Object getCellEditorValue() {
            return null;
        }
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                for (int column = getColumnCount() - 1; column >= 0; column--) {
                    if (getColumnClass(column) == ITreeTableModel.class) {
                        MouseEvent treeEvent = new MouseEvent(tree, me.getID(), me.getWhen(),
                                me.getModifiersEx(), me.getX() - getCellRect(0, column, true).x,
                                me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
                        tree.dispatchEvent(treeEvent);
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The tree's selection model, kept in step with the table's list
     * selection model.
     */
    private class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {
        /** Set while the list selection is copied to the tree. */
        private boolean updatingListSelectionModel;

        ListToTreeSelectionModelWrapper() {
            getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateSelectedPathsFromSelectedRows();
                }
            });
        }
        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }
        /**
         * The row selection follows the table, not the tree paths.
         */
        public void resetRowSelection() {
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }
        private void updateSelectedPathsFromSelectedRows() {
            if (updatingListSelectionModel) {
                return;
            }
            updatingListSelectionModel = true;
            try {
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                clearSelection();
                if (min != -1 && max != -1) {
                    for (int row = min; row <= max; row++) {
                        if (listSelectionModel.isSelectedIndex(row)) {
                            TreePath path = tree.getPathForRow(row);
                            if (path != null) {
                                addSelectionPath(path);
                            }
                        }
                    }
                }
            } finally {
                updatingListSelectionModel = false;
            }
        }
    }
}
