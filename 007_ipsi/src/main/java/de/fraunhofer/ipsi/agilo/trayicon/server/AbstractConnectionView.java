package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionInfo;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.server.connection.HttpConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.connection.IConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.connection.NIOConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.connection.TempConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The Class AbstractConnectionView.
 */
abstract class AbstractConnectionView extends JPanel 
implements IConnectionView {

	/** The Constant log. */
	private static final ILogger log = 
		LogFactory.getLogger(AbstractConnectionView.class);
	
	/** The Constant STATUS_COLUMN_INDEX. */
	protected static final int STATUS_COLUMN_INDEX = 3;
	
	/** The Constant UNKNOWN. */
	private static final String UNKNOWN = 
		Res.getString("panel.connections.unknown");

	/** The Constant cNames. */
	private static final String[] cNames = new String[8];
	
	/** The Constant cTypes. */
	private static final Class[] cTypes = {
		String.class, String.class, String.class, 
		ConnectionStatus.class, String.class, 
		String.class, String.class, Long.class
	};
		
	/**
	 * Creates an AbstractConnectionView with connectionView.
	 *
	 * @param connectionView the console view
	 */
	protected AbstractConnectionView(final ConnectionView connectionView) {
		super(new BorderLayout());
		this.connectionView = connectionView;
		// cNames is static and shared by all views; every construction rewrites all eight entries
		// from the keys col0 to col7. They are filled before createTable so the table model can
		// read the names. The eight entries must stay aligned with cTypes and the widths set
		// below.
		for (int i = 0; i < cNames.length; i++) {
			AbstractConnectionView.cNames[i] = 
				Res.getString("panel.connections.table.col" + i);
		}
		// createTable and updatePanel are overridable calls made from this constructor. They run
		// before any subclass field initializers or constructor body, so they must not depend on
		// subclass state.
		this.table = createTable();
		Assert.isTrue(this.table != null);
		setupGUI();
		updatePanel();
	}
	
	/**
	 * Creates the table.
	 *
	 * @return the j table
	 */
	protected abstract JTable createTable();

	/**
	 * Setup the panel.
	 */
	protected void setupGUI() {
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(new JScrollPane(this.table), BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Sets the preferred column widths.
	 */
	protected final void setPreferredColumnWidths() {
		final TableColumnModel model = this.table.getColumnModel();
		model.getColumn(1).setPreferredWidth(150);
		model.getColumn(2).setPreferredWidth(100);
		// Column 3 is the status column (STATUS_COLUMN_INDEX). Column 0 keeps its default width.
		model.getColumn(3).setPreferredWidth(90);
		model.getColumn(4).setPreferredWidth(40);
		model.getColumn(5).setPreferredWidth(180);
		model.getColumn(6).setPreferredWidth(180);
		model.getColumn(7).setPreferredWidth(65);
	}
	
	/**
	 * Adds the list selection listener.
	 * 
	 * @param listener the listener
	 */
	public void addListSelectionListener(final ListSelectionListener listener) {
		this.table.getSelectionModel()
			.addListSelectionListener(listener);
	}

	/**
	 * Removes the list selection listener.
	 * 
	 * @param listener the listener
	 */
	public void removeListSelectionListener(
			final ListSelectionListener listener) {
		this.table.getSelectionModel().removeListSelectionListener(listener);
	}

	/**
	 * Update panel.
	 */
	public void updatePanel() {
		// do nothing, needs to be overwritten
	}

	/**
	 * Gets the column count.
	 *
	 * @return the column count
	 */
	protected int getColumnCount() {
		return cNames.length;
	}

	/**
	 * Gets the column name.
	 *
	 * @param columnIndex the column index
	 *
	 * @return the column name
	 */
	protected String getColumnName(final int columnIndex) {
		// Valid indices are 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
		return cNames[columnIndex];
	}

	/**
	 * Gets the column class.
	 *
	 * @param columnIndex the column index
	 *
	 * @return the column class
	 */
	protected Class getColumnClass(final int columnIndex) {
		return cTypes[columnIndex];
	}

	/**
	 * Gets the string name of the connection type.
	 *
	 * @param connection the connection
	 *
	 * @return the connection type
	 */
	static String getConnectionType(final IConnection connection) {
		// The first matching type wins. Any other type, and null, gives the unknown text.
		if (connection instanceof NIOConnectionToClient) {
			return "TCP";
		} else if (connection instanceof HttpConnectionToClient) {
			return "HTTP";
		} else if (connection instanceof TempConnectionToClient) {
			return Res.getString("panel.connections.temp");
		} else {
			return Res.getString("panel.connections.unknown");
		}
	}

	/**
	 * Gets the number of messages and bytes received.
	 * 
	 * @param connection
	 *            the connection object
	 * 
	 * @return the bytes in and messages in
	 */
	static String getDataIn(final IConnection connection) {
		final ConnectionInfo info = connection.getInfo();
		final String pattern = Res.getString("panel.connections.inout");
		// Argument 0 is the byte count and argument 1 the message count. MessageFormat groups
		// digits by locale, e.g. 12345 shows as 12,345 in English.
		return MessageFormat.format(pattern, new Object[] {
				new Long(info.getBytesIn()), new Integer(info.getMsgsIn()) });
	}

	/**
	 * Gets the number of messages and bytes sent.
	 * 
	 * @param connection
	 *            the connection object
	 * 
	 * @return the bytes out and messages out
	 */
	static String getDataOut(final IConnection connection) {
		final ConnectionInfo info = connection.getInfo();
		final String pattern = Res.getString("panel.connections.inout");
		return MessageFormat
				.format(pattern, new Object[] {
						new Long(info.getBytesOut()),
						new Integer(info.getMsgsOut()) });
	}

	/**
	 * Gets the number of outgoing messages queued, but not sent.
	 * 
	 * @param connection
	 *            the connection showed
	 * 
	 * @return the number of messages on the message queue
	 */
	static Long getOutgoingMessageCount(final IConnection connection) {
		return new Long(connection.getInfo().getMsgsOutWaiting());
	}

	/**
	 * Gets the string of the IP address and port of the client.
	 * 
	 * @param conn the connection to the client
	 * 
	 * @return the string of IP address and port
	 */
	static Object getClientIPAddress(final IConnectionToClient conn) {
		String ip = conn.getRemoteIP();
		if (ip == null) {
			ip = UNKNOWN;
		}
		final int port = conn.getRemotePort();
		return port > 0 ? ip + ":" + port : ip;
	}

	/**
	 * Gets the lower-case name of the remote host of the client.
	 * 
	 * @param conn the connection showed
	 * 
	 * @return the host name, or the unknown text if the connection
	 *         has no remote host
	 */
	static String getClientRemoteHost(final IConnectionToClient conn) {
		String host = conn.getRemoteHost();
		// Lower-casing uses the default locale.
		return host == null ? UNKNOWN : host.toLowerCase();
	}

	/**
	 * Gets the connection object having the connection ID sent (if any).
	 * 
	 * @param connectionID
	 *            connection's ID
	 * 
	 * @return the connection object
	 */
	static IConnectionToClient getConnection(final String connectionID) {
		IConnection conn = null;
		try {
			// Returns null both for an unknown ID and for a connection that is not an
			// IConnectionToClient; only the second case is logged. conn is assigned before the
			// cast so the log can show it.
			conn = (ModuleRegistry.getClientRegistry().getConnection(connectionID));
			return (IConnectionToClient) conn;
		} catch (final NoSuchConnectionException e) {
			return null;
		} catch (final ClassCastException e) {
			log.warn("Server-side connection does not implement "
					+ "interface IConnectionToClient: " + conn);
		}
		return null;
	}
	
	/**
	 * The Class StatusTableCellRenderer.
	 */
	protected static class StatusTableCellRenderer 
	extends DefaultTableCellRenderer {

		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			final Component c = super.getTableCellRendererComponent(table, value, 
					isSelected, hasFocus, row, column);
			// The first three statuses are compared by identity, the others with equals, so value
			// must not be null when it gets that far.
			if (value == ConnectionStatus.TIMED_OUT
					|| value == ConnectionStatus.CONNECTED
					|| value == ConnectionStatus.LOGGING_OFF)
			{
				c.setBackground(IColors.WARNING);
			} else if (value.equals(ConnectionStatus.REGISTERED)) {
				c.setBackground(IColors.OKAY);
			} else if (value.equals(ConnectionStatus.DISCONNECTED)) {
				c.setBackground(IColors.ERROR);
			} else if (!isSelected) {
				// The renderer component is reused for every cell, so an earlier status colour has
				// to be cleared here. Selected cells keep the selection background set by the
				// superclass call; the status colours above override it even for selected rows.
				c.setBackground(null);
			}
			return c;
		}
		
	}
	
	/** The table. */
	protected JTable table;
	
	/** The console view. */
	protected ConnectionView connectionView;
	
}
