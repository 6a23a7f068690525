/*
 * Shows the server's registered client connections as a tree table: scope nodes under a hidden
 * root, key nodes under each scope, and one leaf per connection under each key, with detail
 * columns beside them. The model builds this tree from the client registry when constructed. Later
 * registrations and deregistrations are applied on the Swing event thread, creating missing
 * intermediate nodes and pruning key and scope nodes left empty. Every connection node added
 * subscribes the model to that connection's status and info changes, which repaint all rows. A
 * tree model listener expands a parent when children are inserted and collapses it once emptied,
 * and the selection is mapped back to connections by ID.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.common.util.treetable.AbstractTreeTableModel;
import de.fraunhofer.ipsi.agilo.common.util.treetable.ITreeTableModel;
import de.fraunhofer.ipsi.agilo.common.util.treetable.JTreeTable;
import de.fraunhofer.ipsi.agilo.common.util.treetable.TreeTableCellRenderer;
import de.fraunhofer.ipsi.agilo.common.util.treetable.TreeTableModelAdapter;
import de.fraunhofer.ipsi.agilo.server.connection.IConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ClientConnectionAdapter;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * View for the registered clients that displays the registry as a tree table.
 *
 * <p>Note: Parent nodes which no longer have any child node will be removed.
 */
@SuppressWarnings("unchecked")
class TreeConnectionView extends AbstractConnectionView {
    private static final ILogger log = LogFactory.getLogger(TreeConnectionView.class);

    TreeConnectionView(ConnectionView connectionView) {
        super(connectionView);
        setPreferredColumnWidths();
    }

    /**
     * Builds the JTreeTable around a new model; the model fills itself from the registry in its
     * own constructor, so existing clients are already in the tree when this returns.
     */
    protected JTable createTable() {
        JTreeTable treeTable = new JTreeTable(new MyTreeTableModel());
        treeTable.setRowHeight(treeTable.getRowHeight() + 1);
        treeTable.setShowGrid(true);
        treeTable.setIntercellSpacing(new Dimension(1, 1));
        // The "Clients" root is hidden and root handles are shown, so each scope node appears as a
        // top-level row with its own expand toggle.
        treeTable.getTree().setRootVisible(false);
        treeTable.getTree().setShowsRootHandles(true);
        // With auto-resize off, columns keep their preferred widths and the table scrolls
        // horizontally instead of squeezing columns to fit.
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        treeTable.getColumnModel().getColumn(0).setPreferredWidth(160);

        treeTable.getColumnModel().getColumn(STATUS_COLUMN_INDEX).setCellRenderer(
                new StatusTableCellRenderer());

        // Listening on the tree's own model lets the inserts and removals fired by
        // MyTreeTableModel drive expansion and collapse of the visible tree.
        treeTable.getTree().getModel()
                .addTreeModelListener(new TreeModelExpander(treeTable));

        return treeTable;
    }

    private JTreeTable getTreeTable() {
        // The cast holds only while table is the JTreeTable built by createTable.
        return (JTreeTable) table;
    }

    public void expandAll() {
        getTreeTable().expandAll();
    }

    public void collapseAll() {
        getTreeTable().collapseAll();
    }

    /**
     * Only connection leaves count; selected scope or key rows are ignored, and so are IDs whose
     * connection no longer resolves. With no selection the result is an empty set, never null, and
     * the HashSet keeps a connection once even if it is selected under several keys.
     */
    public Collection getSelectedConnections() {
        HashSet connections = new HashSet();
        TreePath[] paths = getTreeTable().getTree().getSelectionPaths();
        if (paths == null) {
            return connections;
        }

        for (int i = 0; i < paths.length; i++) {
            TreePath path = paths[i];
            MyTreeNode leafNode = (MyTreeNode) path.getLastPathComponent();
            if (leafNode instanceof ConnectionNode) {
                String connectionID = ((ConnectionNode) leafNode).getConnectionID();
                IConnection conn = getConnection(connectionID);
                if (conn != null) {
                    connections.add(conn);
                }
            }
        }
        return connections;
    }

    /**
     * Keeps the tree's expansion in step with model changes: inserted nodes are revealed and a
     * parent whose last child went is collapsed.
     */
    private static class TreeModelExpander implements TreeModelListener {
        private final JTreeTable treeTable;

        public TreeModelExpander(JTreeTable treeTable) {
            this.treeTable = treeTable;
        }

        public void treeNodesChanged(TreeModelEvent e) {
        }

        public void treeNodesInserted(final TreeModelEvent e) {
            // Deferred with invokeLater so it runs after the tree has handled the same insert
            // event. Because insertConnectionNode inserts scope, then key, then connection, the
            // root, the scope and the key are each expanded in turn, revealing the new leaf.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TreePath parentPath = e.getTreePath();
                    treeTable.getTree().expandPath(parentPath);
                }
            });
        }

        public void treeNodesRemoved(final TreeModelEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TreePath parentPath = e.getTreePath();
                    MyTreeNode parentNode = (MyTreeNode) parentPath.getLastPathComponent();
                    // The child count is read from the event's source model when the runnable
                    // runs, not when the event fired, so a child inserted in between keeps the
                    // parent expanded.
                    int childCount = ((ITreeTableModel) e.getSource()).getChildCount(
                            parentNode);
                    if (childCount == 0) {
                        treeTable.getTree().collapsePath(parentPath);
                    }
                }
            });
        }

        public void treeStructureChanged(TreeModelEvent e) {
            // nothing to do here
        }
    }

    /**
     * Colors connection rows by their highlight color and other rows by selection state; a
     * connection row without a highlight gets the plain table background even when selected.
     */
    private static class MyTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            Component c = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            JTreeTable tt = (JTreeTable) table;
            // The row is mapped to a tree path to find the node, because value here is the cell
            // value, not the node; the path is null for rows the tree does not have.
            TreePath path = tt.getTree().getPathForRow(row);
            if (path != null && path.getLastPathComponent() instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) path.getLastPathComponent();
                Color color = node.getHighlightColor();
                c.setBackground(color != null ? color : table.getBackground());
            } else {
                setDefaultBackground(c, table, isSelected);
            }

            return c;
        }

        private void setDefaultBackground(Component c, JTable table, boolean isSelected) {
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        }
    }

    /**
     * Same color rule for the tree column, where value is already the node, since getValueAt
     * returns the node for column 0, so no path lookup is needed.
     */
    private static class MyTreeTableCellRenderer extends TreeTableCellRenderer {
        public MyTreeTableCellRenderer(JTreeTable treeTable, TreeModel model) {
            super(treeTable, model);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            Component c = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            if (value instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) value;
                Color color = node.getHighlightColor();
                c.setBackground(color != null ? color : table.getBackground());
            } else {
                setDefaultBackground(c, table, isSelected);
            }

            return c;
        }

        private void setDefaultBackground(Component c, JTable table, boolean isSelected) {
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        }
    }

    /**
     * TimerTask that fades a highlight from dark gray toward white. Each run brightens
     * currentColor and fires a change event for its path, so the row repaints with the color that
     * ConnectionNode.getHighlightColor reads from here.
     */
    private static class FadeHighlighter extends TimerTask {
        private static final double FACTOR = 0.98;

        private int times = 0;
        private MyTreeTableModel model;
        private TreePath path;
        private Color currentColor = Color.DARK_GRAY;

        public FadeHighlighter(MyTreeTableModel model, TreePath path) {
            this.model = model;
            this.path = path;
        }

        public void run() {
            System.out.println("run! = " + times + " currentColor = " + currentColor);
            // cancel on the 100th run stops later executions, but this run still brightens and
            // fires once more, giving 100 steps in all.
            ++times;
            if (times == 100) {
                cancel();
            }
            currentColor = brighter();
            model.fireTreeNodesChanged(model, path.getPath(), null, null);
        }

        /**
         * Divides each channel by FACTOR and caps it at 255: DARK_GRAY (64,64,64) gives 64/0.98 ≈
         * 65.3, so (65,65,65). A channel of 1 alone would stay at (int)(1/0.98) = 1 forever, so
         * nonzero channels below i are first raised to i. Zero channels stay zero, except all-zero
         * black, which jumps to gray (i,i,i).
         */
        private Color brighter() {
            int r = currentColor.getRed();
            int g = currentColor.getGreen();
            int b = currentColor.getBlue();

            /*
             * 1. black.brighter() should return grey
             * 2. applying brighter to blue will always return blue, brighter
             * 3. non pure color (non zero rgb) will eventually return white
             */
            int i = (int) (1.0 / (1.0 - FACTOR));
            if (r == 0 && g == 0 && b == 0) {
                return new Color(i, i, i);
            }
            if (r > 0 && r < i) r = i;
            if (g > 0 && g < i) g = i;
            if (b > 0 && b < i) b = i;

            return new Color(Math.min((int) (r / FACTOR), 255),
                             Math.min((int) (g / FACTOR), 255),
                             Math.min((int) (b / FACTOR), 255));
        }

        public Color getCurrentColor() {
            return currentColor;
        }
    }

    /**
     * Leaf for one connection whose user object is the connection ID string, so getChildIndexFor
     * finds it by ID; the highlight color is null until a task is set.
     */
    private static class ConnectionNode extends MyTreeNode {
        private FadeHighlighter highlighterTask;

        public ConnectionNode(String connectionID) {
            super(connectionID);
            // Together with the isLeaf and getChildCount overrides, this node always reports
            // itself as a childless leaf.
            setAllowsChildren(false);
        }

        public boolean isLeaf() {
            return true;
        }

        public int getChildCount() {
            return 0;
        }

        public String getConnectionID() {
            return (String) getUserObject();
        }

        public String toString() {
            return getConnectionID();
        }

        public void setHighlighterTask(FadeHighlighter highlighterTask) {
            this.highlighterTask = highlighterTask;
        }

        public Color getHighlightColor() {
            return highlighterTask != null ? highlighterTask.getCurrentColor() : null;
        }

        /**
         * Cancelling stops further runs but keeps the task reference, so getHighlightColor goes on
         * returning the last color reached.
         */
        public void cancelHighlighterTask() {
            if (highlighterTask != null) {
                highlighterTask.cancel();
            }
        }
    }

    /**
     * Adds equality on user objects to the {@link DefaultMutableTreeNode}.
     */
    private static class MyTreeNode extends DefaultMutableTreeNode {
        public MyTreeNode(Object userObject) {
            super(userObject);
        }

        /**
         * Scans children in order and returns the index of the first whose user object is the same
         * object or equal to the argument; a null argument matches only a null user object, and -1
         * means no match. With children "A" and "B", asking for "B" gives 1.
         */
        public int getChildIndexFor(Object userObject) {
            int index = 0;
            Enumeration children = children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children.nextElement();
                Object childUserObject = childNode.getUserObject();

                if (userObject == null) {
                    if (childUserObject == null) {
                        return index;
                    }
                } else if (childNode.getUserObject() == userObject
                        || userObject.equals(childUserObject)) {
                    return index;
                }
                index++;
            }

            return -1;
        }

        /**
         * Equality needs the exact same class and equal user objects, so a MyTreeNode and a
         * ConnectionNode holding the same string differ; hashCode uses the same user object so the
         * two stay consistent.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MyTreeNode other = (MyTreeNode) o;
            return userObject != null
                    ? userObject.equals(other.userObject)
                    : other.userObject == null;
        }

        public int hashCode() {
            return userObject != null ? userObject.hashCode() : 0;
        }
    }

    /**
     * Holds the tree root → scope string → key string → ConnectionNode and answers the column
     * values; as observer and status listener of every connection it has a node for, it refreshes
     * the rows when one changes.
     */
    class MyTreeTableModel extends AbstractTreeTableModel implements Observer, IConnectionStatusListener {
        public MyTreeTableModel() {
            super(new MyTreeNode("Clients"));
            // What the registry holds now is loaded synchronously; later changes arrive through
            // the listener registered below.
            addExistingConnections();

            IClientRegistry registry = ModuleRegistry.getClientRegistry();
            registry.addClientListener(new ClientConnectionAdapter() {
                public void clientRegistered(final String connectionID,
                                             final String scope,
                                             final String key) {
                    // The connection is resolved on the calling thread and a client that no longer
                    // resolves gets no node; the tree itself is changed only on the Swing event
                    // thread, where its listeners and the table read it.
                    final IConnection connection = getConnection(connectionID);
                    if (connection != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                insertConnectionNode(connection, scope, key);
                            }
                        });
                    }
                }

                public void clientDeregistered(final String connectionID,
                                               final String scope,
                                               final String key) {
                    // Deferred the same way; invokeLater runs tasks in the order posted, so a
                    // removal follows any insert posted earlier for the same client.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            removeConnectionNode(connectionID, scope, key);
                        }
                    });
                }
            });
        }

        /**
         * Walks every scoped key in the registry and builds scope and key nodes only for keys that
         * have at least one connection ID; getAndCreateChildNode reuses nodes, so keys sharing a
         * scope end up under one scope node.
         */
        private void addExistingConnections() {
            MyTreeNode rootNode = (MyTreeNode) getRoot();
            IClientRegistry registry = ModuleRegistry.getClientRegistry();

            Iterator scopedKeyIt = registry.getDefinedKeys().iterator();
            while (scopedKeyIt.hasNext()) {
                ScopedKey scopedKey = (ScopedKey) scopedKeyIt.next();

                Collection connectionIDs = registry.lookup(scopedKey);
                if (!connectionIDs.isEmpty()) {
                    MyTreeNode scopeNode = getAndCreateChildNode(rootNode, scopedKey.getScope());
                    MyTreeNode keyNode = getAndCreateChildNode(scopeNode, scopedKey.getKey());
                    Iterator connIDIt = connectionIDs.iterator();
                    while (connIDIt.hasNext()) {
                        String connID = (String) connIDIt.next();
                        IConnection connection = getConnection(connID);
                        if (connection != null) {
                            getAndCreateChildNode(keyNode, connection);
                        }
                    }
                }
            }
        }

        /**
         * Creates whichever of the scope, key and connection nodes is missing and reuses the rest,
         * so a repeated registration for the same path adds nothing before the view's enabled
         * state is updated.
         */
        final void insertConnectionNode(IConnection connection, String scope, String key) {
            MyTreeNode rootNode = (MyTreeNode) getRoot();
            MyTreeNode scopeNode = getAndCreateChildNode(rootNode, scope);
            MyTreeNode keyNode = getAndCreateChildNode(scopeNode, key);
            getAndCreateChildNode(keyNode, connection);
            connectionView.updateEnabledState();
        }

        /**
         * Connections are matched by ID because a ConnectionNode stores the ID, while scope and
         * key strings are matched by value. A new child is appended, so its index is the old child
         * count: a parent with 2 children gets the new one at 2. The insert event carries the
         * parent path so TreeModelExpander can expand it.
         */
        private MyTreeNode getAndCreateChildNode(MyTreeNode parent, Object userObject) {
            int childNodeIndex = parent.getChildIndexFor(userObject instanceof IConnection
                    ? ((IConnection) userObject).getID() : userObject);
            if (childNodeIndex < 0) {
                MyTreeNode child;
                if (userObject instanceof IConnection) {
                    child = createConnectionNode((IConnection) userObject);
                } else {
                    child = new MyTreeNode(userObject);
                }
                parent.add(child);
                childNodeIndex = parent.getChildCount() - 1;
                fireTreeNodesInserted(this, getPathToRoot(parent),
                                      new int[]{parent.getIndex(child)},
                                      new Object[]{child});
            }
            return (MyTreeNode) parent.getChildAt(childNodeIndex);
        }

        /**
         * Subscribes this model to the connection's status and info on each node created, so a
         * connection listed under two keys is subscribed once per node.
         */
        private MyTreeNode createConnectionNode(IConnection connection) {
            connection.addConnectionStatusListener(this);
            connection.getInfo().addObserver(this);
            return new ConnectionNode(connection.getID());
        }

        /**
         * Walks scope, key and connection ID, logging a warning and stopping at the first level
         * not found. It removes the leaf, then prunes the key node if empty and the scope node if
         * empty, each removal event carrying the index the child held before removal.
         */
        final void removeConnectionNode(String connectionID, String scope, String key) {
            MyTreeNode rootNode = (MyTreeNode) getRoot();
            int scopeNodeIndex = rootNode.getChildIndexFor(scope);
            if (scopeNodeIndex < 0) {
                log.warn("Wanted to remove a non-existent ConnectionNode: " + connectionID);
                return;
            }
            MyTreeNode scopeNode = (MyTreeNode) rootNode.getChildAt(scopeNodeIndex);
            int keyNodeIndex = scopeNode.getChildIndexFor(key);
            if (keyNodeIndex < 0) {
                log.warn("Wanted to remove a non-existent ConnectionNode: " + connectionID);
                return;
            }
            MyTreeNode keyNode = (MyTreeNode) scopeNode.getChildAt(keyNodeIndex);
            int connNodeIndex = keyNode.getChildIndexFor(connectionID);
            if (connNodeIndex < 0) {
                log.warn("Wanted to remove a non-existent ConnectionNode: " + connectionID);
                return;
            }

            MyTreeNode connNode = (MyTreeNode) keyNode.getChildAt(connNodeIndex);
            keyNode.remove(connNodeIndex);
            childNodeRemoved(keyNode, connNodeIndex, connNode);

            // Removing the only connection of the only key in a scope fires three removal events,
            // from the leaf up to the scope node.
            if (keyNode.getChildCount() == 0) {
                scopeNode.remove(keyNode);
                childNodeRemoved(scopeNode, keyNodeIndex, keyNode);
            }
            if (scopeNode.getChildCount() == 0) {
                rootNode.remove(scopeNode);
                childNodeRemoved(rootNode, scopeNodeIndex, scopeNode);
            }

            connectionView.updateEnabledState();
        }

        /**
         * Fires with the parent's path, the index the child had, and the removed child, as
         * TreeModelListener expects after the child is gone.
         */
        private void childNodeRemoved(MyTreeNode parent, int childIndex, MyTreeNode child) {
            fireTreeNodesRemoved(this,
                                 getPathToRoot(parent),
                                 new int[]{childIndex},
                                 new Object[]{child});
        }

        /**
         * Only delegates; declared public here so FadeHighlighter, which holds this model, can
         * fire change events for its path.
         */
        public void fireTreeNodesChanged(Object source,
                                         Object[] path,
                                         int[] childIndices,
                                         Object[] children) {
            super.fireTreeNodesChanged(source, path, childIndices, children);
        }

        /**
         * A change in any connection's info refreshes every row rather than locating the one
         * affected; nothing happens while table is null or the table is empty.
         */
        public void update(Observable o, Object arg) {
            int[] rows = getFirstAndLastRowIndex();
            if (rows[0] >= 0 && rows[1] >= 0 && table != null) {
                ((TreeTableModelAdapter) table.getModel()).fireTableRowsUpdated(
                        rows[0], rows[1]);
            }
        }

        /**
         * Covers rows 0 to rowCount-1; an empty table yields [0,-1], which the callers' checks
         * reject, and no tree table yields [0,0].
         */
        private int[] getFirstAndLastRowIndex() {
            JTreeTable treeTable = getTreeTable();
            if (treeTable != null) {
                int lastRowIndex = treeTable.getRowCount() - 1;
                return new int[]{0, lastRowIndex};
            } else {
                return new int[]{0, 0};
            }
        }

        /**
         * A status change of any connection repaints all rows, as update does for info changes.
         */
        public void statusChanged(IConnection connection,
                                  ConnectionStatus oldStatus,
                                  ConnectionStatus newStatus) {
            int[] rows = getFirstAndLastRowIndex();
            if (rows[0] >= 0 && rows[1] >= 0)
                ((TreeTableModelAdapter) getTreeTable().getModel()).fireTableRowsUpdated(
                        rows[0], rows[1]);
        }

        public int getColumnCount() {
            return TreeConnectionView.this.getColumnCount();
        }

        public String getColumnName(int columnIndex) {
            return TreeConnectionView.this.getColumnName(columnIndex);
        }

        /**
         * Column 0 reports ITreeTableModel.class, which marks it as the tree column; other columns
         * take the view's classes.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return ITreeTableModel.class;
            }

            return TreeConnectionView.this.getColumnClass(columnIndex);
        }

        /**
         * Only connection nodes are leaves, so scope and key nodes count as branches even when
         * they have no children.
         */
        public boolean isLeaf(Object node) {
            return node instanceof ConnectionNode;
        }

        /**
         * Column 0 returns the node itself, which the tree shows by its toString, the connection
         * ID for a leaf. Columns 1 to 7 map to connection details; scope and key rows, unknown
         * columns and connections that no longer resolve all show an empty string.
         */
        public Object getValueAt(Object node, int column) {
            if (column == 0) {
                return node;
            }
            if (node instanceof ConnectionNode) {
                String connectionID = ((ConnectionNode) node).getConnectionID();
                IConnectionToClient conn = getConnection(connectionID);
                if (conn == null) {
                    return "";
                }

                switch (column) {
                    case 1:
                        return getClientRemoteHost(conn);
                    case 2:
                        return getClientIPAddress(conn);
                    case 3:
                        return conn.getStatus();
                    case 4:
                        return getConnectionType(conn);
                    case 5:
                        return getDataIn(conn);
                    case 6:
                        return getDataOut(conn);
                    case 7:
                        return getOutgoingMessageCount(conn);
                    default:
                        return "";
                }
            }

            return "";
        }

        /**
         * Every node this model creates is a MyTreeNode, so the DefaultMutableTreeNode cast here
         * and in getChild holds.
         */
        public int getChildCount(Object parent) {
            return ((DefaultMutableTreeNode) parent).getChildCount();
        }

        public Object getChild(Object parent, int index) {
            return ((DefaultMutableTreeNode) parent).getChildAt(index);
        }
    }
}
