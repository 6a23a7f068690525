package de.fraunhofer.ipsi.agilo.common.util.treetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree of a {@link JTreeTable}. It renders the tree column: for each row
 * it paints itself shifted so that only that row shows in the cell.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
    private final JTreeTable treeTable;
    /** The row being painted. */
    protected int visibleRow;

    public TreeTableCellRenderer(JTreeTable treeTable, TreeModel model) {
        super(model);
        this.treeTable = treeTable;
    }
    /**
     * Takes the table's selection colors for the nodes.
     */
    public void updateUI() {
        super.updateUI();
        TreeCellRenderer renderer = getCellRenderer();
        if (renderer instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) renderer;
            dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
    }
    /**
     * Keeps the table's row height equal to the tree's.
     */
    public void setRowHeight(int rowHeight) {
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            if (treeTable != null && treeTable.getRowHeight() != rowHeight) {
                treeTable.setRowHeight(getRowHeight());
            }
        }
    }
    /**
     * The tree is as high as the table.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, 0, w, treeTable != null ? treeTable.getHeight() : h);
    }
    public void paint(Graphics g) {
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        visibleRow = row;
        return this;
    }
}
