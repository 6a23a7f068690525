/*
 * Shows the server's client connections in a Swing table, one row per connection ID, and maps
 * selected rows back to connection objects. The inner model takes its first rows from the client
 * registry, then follows the registry's add and remove events, handing each to the Swing event
 * thread before it touches its ID list. Each added connection also gets the model as status
 * listener and as observer of its info object. A status change repaints only the status cell, and
 * an info change repaints the whole row. Rows keep insertion order, and cell values are read live
 * on each getValueAt.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionInfo;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.server.connection.IConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ClientConnectionAdapter;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

class TableConnectionView extends AbstractConnectionView {
	TableConnectionView(ConnectionView view) {
		super(view);
		setPreferredColumnWidths();
	}

	/**
	 * Creates the table.
	 * @return JTable
	 */
	protected JTable createTable() {
		JTable table = new JTable(new ConnectionTableModel());
		// With auto-resize off, columns keep their preferred widths and the table scrolls sideways
		// instead of squeezing columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(0).setPreferredWidth(65);
		table.getColumnModel().getColumn(STATUS_COLUMN_INDEX).setCellRenderer(new StatusTableCellRenderer());

		return table;
	}

	/**
	 * @see de.fraunhofer.ipsi.agilo.trayicon.server.AbstractConnectionView#getSelectedConnections()
	 */
	public Collection getSelectedConnections() {
		// A set, so a connection reached through several selected rows appears once.
		HashSet connections = new HashSet();

		int rows[] = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// Selected view rows go straight to the model as model rows; this relies on the table
			// from createTable having no sorter, so both orders match.
			IConnection connection = ((ConnectionTableModel)table.getModel()).getConnection(row);
			connections.add(connection);
		}

		return connections;
	}
	class ConnectionTableModel extends AbstractTableModel implements Observer, IConnectionStatusListener {
		/**
		 * Row i shows the connection whose ID is element i; the list order is the row order.
		 */
		private ArrayList connectionIDs;
		public ConnectionTableModel() {
			connectionIDs = new ArrayList();
			IClientRegistry reg = ModuleRegistry.getClientRegistry();
			addExistingConnections(reg);
			reg.addClientListener(new ClientConnectionAdapter() {
				public void connectionAdded(final String connectionID) {
					// Registry callbacks are deferred with invokeLater so list changes and table
					// events happen on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addConnection(connectionID);
						}
					});
				}
				public void connectionRemoved(final IConnection connection) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							removeConnection(connection);
						}
					});
				}
			});
		}

		private void addExistingConnections(IClientRegistry registry) {
			Iterator scopedKeyIt = registry.getDefinedKeys().iterator();
			while (scopedKeyIt.hasNext()) {
				ScopedKey key = (ScopedKey)scopedKeyIt.next();
				Iterator connIDIt = registry.lookup(key).iterator();
				while (connIDIt.hasNext()) {
					String connectionID = (String)connIDIt.next();
					// An ID listed under several keys is added only once.
					if (!this.connectionIDs.contains(connectionID))
						addConnection(connectionID);
				}
			}
		}
		
		final void addConnection(String connectionID) {
			IConnection conn = AbstractConnectionView.getConnection(connectionID);
			// An ID that no longer resolves to a connection gets no row and no listeners.
			if (conn != null) {
				connectionIDs.add(connectionID);
				
				conn.addConnectionStatusListener(this);
				conn.getInfo().addObserver(this);
				
				// The new ID is always appended, so the inserted row is the last one; for example,
				// the third connection becomes row 2.
				fireTableRowsInserted(connectionIDs.size() - 1, connectionIDs.size() - 1);
				connectionView.updateEnabledState();
			}
		}
		final void removeConnection(IConnection connection) {
			// Listeners are detached before the index check, so this happens even for a connection
			// that has no row.
			connection.removeConnectionStatusListener(this);
			connection.getInfo().deleteObserver(this);
			int index = connectionIDs.indexOf(connection.getID());
			if (index >= 0) {
				connectionIDs.remove(index);
				// Rows after the removed one shift up by one, matching the list.
				fireTableRowsDeleted(index, index);
				connectionView.updateEnabledState();
			}
		}
		public void update(Observable o, Object arg) {
			ConnectionInfo info = (ConnectionInfo)o;
			// The observable is cast to ConnectionInfo, so any other observable passed here would
			// fail.
			int rowIndex = connectionIDs.indexOf(info.getConnectionID());
			if (rowIndex >= 0)
				fireTableRowsUpdated(rowIndex, rowIndex);
		}
		public void statusChanged(IConnection connection, ConnectionStatus oldStatus, ConnectionStatus newStatus) {
			int rowIndex = connectionIDs.indexOf(connection.getID());
			if (rowIndex >= 0) {
				// nur der Status und nicht alles
				fireTableCellUpdated(rowIndex, STATUS_COLUMN_INDEX);
			}
		}
		public int getColumnCount() {
			return TableConnectionView.this.getColumnCount();
		}
		public String getColumnName(int columnIndex) {
			return TableConnectionView.this.getColumnName(columnIndex);
		}
		public Class getColumnClass(int columnIndex) {
			return TableConnectionView.this.getColumnClass(columnIndex);
		}
		public int getRowCount() {
			return connectionIDs.size();
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A stale row index, for example during a removal, yields an empty cell instead of an
			// exception.
			if (rowIndex >= connectionIDs.size())
				return "";
			
			IConnectionToClient conn = AbstractConnectionView.getConnection((String)connectionIDs.get(rowIndex));
			if (conn == null)
				return "";

			// Column 3 is the status column that statusChanged repaints alone; unknown columns
			// show an empty string.
			switch (columnIndex) {
				case 0: return conn.getID();
				case 1: return getClientRemoteHost(conn);
				case 2: return getClientIPAddress(conn);
				case 3: return conn.getStatus();
				case 4: return getConnectionType(conn);
				case 5: return getDataIn(conn);
				case 6: return getDataOut(conn);
				case 7: return getOutgoingMessageCount(conn);
				default: return "";
			}
		}
		IConnection getConnection(int rowIndex) {
			// Out-of-range rows and IDs the registry no longer knows both yield null.
			if (rowIndex >= 0 && rowIndex < connectionIDs.size()) {
				String connectionID = (String)connectionIDs.get(rowIndex);
				try {
					return ModuleRegistry.getClientRegistry().getConnection(connectionID);
				}
				catch (NoSuchConnectionException e) {
					return null;
				}
			}
			else
				return null;
		}
	}
}
