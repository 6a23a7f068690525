package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.util.treetable.AbstractTreeTableModel;
import de.fraunhofer.ipsi.agilo.common.util.treetable.ITreeTableModel;
import de.fraunhofer.ipsi.agilo.common.util.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A panel which shows all existing Java system properties and their value in a tree table.
 */
class TreePropertiesView extends JPanel implements IUpdatablePanel {

    /*----------------------------------------------------------------------------
    -------------------------------- Attributes ----------------------------------
    ----------------------------------------------------------------------------*/

    private JTreeTable treeTable;

    private PropertiesTreeTableModel model;

    /*----------------------------------------------------------------------------
    --------------------------------- Constructors -------------------------------
    ----------------------------------------------------------------------------*/

    /**
     * Constructor.
     */
    public TreePropertiesView() {
        // The layout must be set before setupGUI adds the scroll pane with a BorderLayout
        // constraint.
        super(new BorderLayout());
        setupGUI();
    }

    /*----------------------------------------------------------------------------
    ------------------------------- Initialize -----------------------------------
    ----------------------------------------------------------------------------*/

    private void setupGUI() {
        // The model is built first because the tree table is constructed from it; the model's
        // constructor already fills the tree.
        this.model = new PropertiesTreeTableModel();
        this.treeTable = new JTreeTable(this.model);
        this.treeTable.setShowGrid(true);
        this.treeTable.setIntercellSpacing(new Dimension(1, 1));

        JScrollPane scrollPane = new JScrollPane(this.treeTable);
        add(scrollPane, BorderLayout.CENTER);
    }

    /*----------------------------------------------------------------------------
    ------------------------------- implements IUpdatablePanel -------------------
    ----------------------------------------------------------------------------*/

    /**
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel#updatePanel()
     */
    public void updatePanel() {
        this.model.updateModel();
    }

    /*--------------------------------------------------------------------------
    -------------------------------------- Methods -----------------------------
    --------------------------------------------------------------------------*/

    /**
     * Expands all nodes in the tree.
     */
    public void expandAll() {
        this.treeTable.expandAll();
    }

    /**
     * Collapses all nodes in the tree.
     */
    public void collapseAll() {
        this.treeTable.collapseAll();
    }

    /*--------------------------------------------------------------------------
    -------------------------------- Inner class -------------------------------
    --------------------------------------------------------------------------*/

    private class PropertiesTreeTableModel extends AbstractTreeTableModel {

        private final String[] columnNames = {
                Res.getString("panel.properties.key"),
                Res.getString("panel.properties.value")
        };

        /**
         * The nodes keyed by full dotted prefix. It is kept across updates, so a later update
         * finds the nodes already in the tree.
         */
        private HashMap map = new HashMap();

        /**
         * Column 0 is typed as ITreeTableModel so the tree table draws it as the tree column;
         * column 1 is plain text.
         */
        private final Class[] columnTypes = new Class[] {
                ITreeTableModel.class,
                String.class
        };

        public PropertiesTreeTableModel() {
            // The root is named "" because getParentNodeName returns "" for a key with no dot, so
            // top-level segments find the root in the map.
            super(new PropertyNode("", ""));
            updateModel();
        }

        /**
         * Updates the tree with the current system properties.
         */
        private void updateModel() {
            // The root is entered under its own name "" so parent lookups for top-level segments
            // succeed.
            map.put(((PropertyNode) getRoot()).name, getRoot());

            // Iterates over a copy of the current key set, taken once per update.
            ArrayList keyList = new ArrayList(System.getProperties().keySet());
            Iterator keyIt = keyList.iterator();
            while (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                // The dot is escaped because split takes a regex. For example, "java.vm.name"
                // gives ["java", "vm", "name"].
                String[] subStrings = key.split("\\.");
                int fromPosition = 0;
                for (int i = 0; i < subStrings.length; i++) {
                    String subString = subStrings[i];
                    // Builds the prefix ending at this segment. For "java.vm.name" at i=1,
                    // fromPosition is 5, indexOf("vm", 5) is 5, and the prefix is substring(0, 7)
                    // = "java.vm".
                    String nodeName = key.substring(
                            0,
                            key.indexOf(subString, fromPosition) + subString.length());
                    // A prefix that is not itself a property gets null from getProperty, which
                    // PropertyNode stores as "".
                    boolean isNew = !map.containsKey(nodeName);
                    if (isNew) {
                        map.put(
                                nodeName,
                                new PropertyNode(
                                        nodeName, System.getProperty(nodeName)));
                    }

                    // The parent always exists here: segments run left to right, so the shorter
                    // prefix was entered in an earlier iteration, or it is the root.
                    PropertyNode parentNode = (PropertyNode) map.get(getParentNodeName(nodeName));
                    PropertyNode propertyNode = (PropertyNode) map.get(nodeName);
                    // This runs for every key that shares the prefix. The overridden insert
                    // ignores a child whose name is already present, so no duplicates appear.
                    parentNode.add(propertyNode);
                    // The tree is told of a new node, and of a node whose value has changed.
                    String value = System.getProperty(nodeName, "");
                    if (isNew || !propertyNode.value.equals(value)) {
                        propertyNode.value = value;
                        int[] index = new int[] {parentNode.getIndex(propertyNode)};
                        Object[] nodes = new Object[] {propertyNode};
                        if (isNew) {
                            fireTreeNodesInserted(this, getPathToRoot(parentNode), index, nodes);
                        } else {
                            fireTreeNodesChanged(this, getPathToRoot(parentNode), index, nodes);
                        }
                    }
                    fromPosition += subString.length() + 1;
                }
            }
        }

        /**
         * Example: "java.vm" has parent "java", and "java" has parent "" (the root).
         */
        private String getParentNodeName(String nodeName) {
            int lastDot = nodeName.lastIndexOf(".");
            if (lastDot == -1) {
                return "";
            }

            return nodeName.substring(0, lastDot);
        }

        public boolean isLeaf(Object node) {
            return ((PropertyNode) node).isLeaf();
        }

        public int getChildCount(Object parent) {
            return ((PropertyNode) parent).getChildCount();
        }

        public Object getChild(Object parent, int index) {
            return ((PropertyNode) parent).getChildAt(index);
        }

        /**
         * Returns the column count. Satisfies the 
         * ITreeTableModel interface.
         * @return              The number of columns in the tree table.
         */
        public int getColumnCount() {
            return this.columnNames.length;
        }

        /**
         * Returns the name of the column at column. Satisfies the 
         * ITreeTableModel interface.
         * @param column        The column to retrieve the name for.
         * @return              The name of the column at column.
         */
        public String getColumnName(int column) {
            return this.columnNames[column];
        }

        /**
         * Returns the class at column. Satisfies the 
         * ITreeTableModel interface.
         * @param column        The column to retrieve the class for.
         * @return              The class of the column at column.
         */
        public Class getColumnClass(int column) {
            return this.columnTypes[column];
        }

        // From ITreeTableModel
        public Object getValueAt(Object node, int column) {
            // Column 0 returns the full dotted name; the node's toString gives only the last
            // segment.
            return (column == 0)
                    ? ((PropertyNode) node).name : ((PropertyNode) node).value;
        }
    }

    private class PropertyNode extends DefaultMutableTreeNode {

        private String name;
        private String value;
        /**
         * The TreeMap keeps children sorted by full name, and that order defines every child
         * index.
         */
        private TreeMap childNodes = new TreeMap();
        /**
         * Caches child positions, filled lazily by getIndex.
         */
        private HashMap nodeIndices = new HashMap();

        public PropertyNode(String name, String value) {
            super(name);
            this.name = name;
            // A null value becomes "" so getValueAt never returns null for column 1.
            this.value = (value == null) ? "" : value;
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
         */
        public void insert(MutableTreeNode newChild, int childIndex) {
            // childIndex is ignored: a child's position follows from its name's sort order, and
            // the first node added under a name is kept.
            String name = ((PropertyNode) newChild).name;
            if (!this.childNodes.containsKey(name)) {
                childNodes.put(name, newChild);
                newChild.setParent(this);
                this.nodeIndices.clear();
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeNode#getChildCount()
         */
        public int getChildCount() {
            return this.childNodes.size();
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeNode#getChildAt(int)
         */
        public TreeNode getChildAt(int index) {
            // The key set is copied on each call, so the lookup costs time linear in the number of
            // children. The index follows TreeMap ordering.
            String nodeName = (String) new ArrayList(this.childNodes.keySet()).get(index);
            return (TreeNode) this.childNodes.get(nodeName);
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeNode#isLeaf()
         */
        public boolean isLeaf() {
            return this.childNodes.isEmpty();
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
         */
        public int getIndex(TreeNode aChild) {
            // On the first request the sorted names are scanned and the found position is cached
            // for later calls.
            Integer indexI = (Integer) this.nodeIndices.get(aChild);
            if (indexI == null) {
                int i = 0;
                String aChildName = ((PropertyNode) aChild).name;
                for (Iterator nodeNameIt = this.childNodes.keySet().iterator(); nodeNameIt.hasNext();) {
                    String nodeName = (String) nodeNameIt.next();
                    if (aChildName.equals(nodeName)) {
                        nodeIndices.put(childNodes.get(nodeName), new Integer(i));
                        break;
                    }
                    i++;
                }

                // If no child has that name, the loop runs to the end and i equals the child
                // count.
                return i;
            }

            return indexI.intValue();
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultMutableTreeNode#children()
         */
        public Enumeration children() {
            throw new UnsupportedOperationException("children() is not implemented");
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.MutableTreeNode#remove(int)
         */
        public void remove(int childIndex) {
            throw new UnsupportedOperationException("remove() is not implemented");
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultMutableTreeNode#toString()
         */
        public String toString() {
            // Shows only the last segment: "java.vm.name" displays as "name".
            int lastDot = this.name.lastIndexOf(".");
            if (lastDot == -1) { return this.name; }

            return this.name.substring(lastDot + 1);
        }
    }
}
