/*
 * Tree model that also supplies table columns: each node is a row, and column index i selects its
 * name, class, value and editability.
 */
package de.fraunhofer.ipsi.agilo.common.util.treetable;

import javax.swing.tree.TreeModel;

public interface ITreeTableModel extends TreeModel {
    public int getColumnCount();
    public String getColumnName(int i);
    public Class getColumnClass(int i);
    public Object getValueAt(Object node, int i);
    public boolean isCellEditable(Object node, int i);
    public void setValueAt(Object value, Object node, int i);
}
