package de.fraunhofer.ipsi.agilo.common.beans;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This label shows status changes of a connection.
 */
public class ConnectionStatusLabel extends JLabel implements IConnectionStatusListener {
    /**
     * The connection to monitor
     */
    private IConnection connection;
    
    /**
     * Caches status icons 
     */
    private HashMap iconCache = new HashMap();
    
    /**
     * Flag indicating whether the status text should be shown
     */
    private boolean textVisible = true;

    /**
     * Flag indicating whether the status icon should be shown.
     */
    private boolean iconVisible = true;

    /**
     * Creates a new ConnectionStatusLabel that reflects the status changes of the given connection.
     * 
     * @param connection The connection to monitor
     */
    public ConnectionStatusLabel(IConnection connection) {
        // The listener is registered before the first update, so a status change after
        // construction still reaches the label.
        super();
        
        if (connection == null) {
            throw new IllegalArgumentException("Connection must not be null");
        }
        
        this.connection = connection;
        connection.addConnectionStatusListener(this);

        // init label with current status
        updateLabel(this.connection.getStatus());
    }

    /**
     * Indicates whether the status text should be shown.
     * 
     * @return boolean True if the text should be shown, false otherwise
     */
    public boolean isTextVisible() {
        return textVisible;
    }
    
    /**
     * Sets whether the status text should be shown.
     * 
     * @param visible True to show the status text, false to hide the status text.
     */
    public void setTextVisible(boolean visible) {
        this.textVisible = visible;
        // The label is repainted from the connection's current status, not the last status it
        // received.
        updateLabel(connection.getStatus());
    }
    
    /**
     * Indicates whether the status icon should be shown.
     * 
     * @return boolean True if the icon should be shown, false otherwise
     */
    public boolean isIconVisible() {
        return this.iconVisible;
    }
    
    /**
     * Sets whether the status icon should be shown.
     * 
     * @param visible True to show the status icon, false to hide the status icon.
     */
    public void setIconVisible(boolean visible) {
        this.iconVisible = visible;
        updateLabel(connection.getStatus());
    }
    
    /**
     * Updates the label when the status of the monitored connection changes.
     */
    public void statusChanged(final IConnection connection, final ConnectionStatus oldStatus, 
                              final ConnectionStatus newStatus) {
        // Only events from the monitored connection are shown; the check is by identity, not
        // equals.
        if (this.connection == connection) {
            updateLabel(newStatus);
        }
    }
    
    /**
     * Reflects a status change of the connection in the label.
     * 
     * @param status The new status of the connection
     */
    private void updateLabel(final ConnectionStatus status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // getStatusIcon is only called from this Runnable, so iconCache is only touched on
                // the event dispatch thread.
                ConnectionStatusLabel.this.setIcon(isIconVisible()? getStatusIcon(status): null);
                final String text = getStatusText(status);
                // When the text is hidden, it is still kept as the tooltip.
                ConnectionStatusLabel.this.setText(isTextVisible()? text: null);
                ConnectionStatusLabel.this.setToolTipText(text);
            }
        });
    }
    
    /**
     * Caches status icons
     * 
     * @param status
     * @return Icon The status icon that represents an object in the given status.
     */
    private Icon getStatusIcon(ConnectionStatus status) {
        Assert.isTrue(status != null);
        
        ImageIcon icon = (ImageIcon) iconCache.get(status);
        if (icon == null) {
            // The resource name comes from status.toString() in lower case. A status printing as
            // DISCONNECTED loads res/status-disconnected.gif, relative to the runtime class's
            // package.
            icon = new ImageIcon(getClass().getResource("res/status-" + status.toString().toLowerCase() + ".gif"));
            iconCache.put(status, icon);
        }
        
        return icon;
    }
    
    /**
     * Reads the label text corresponding to the given status from the bundle status.properties.
     * 
     * @param status The status to get the status text for
     * @return String The status
     */
    private String getStatusText(ConnectionStatus status) {
        // The key is the lower-case status plus ".text", e.g. "disconnected.text". A missing key
        // makes ResourceBundle throw MissingResourceException.
        return loadString(status.toString().toLowerCase() + ".text");
    }

    
    // UTILITY METHODS
    //////////////////
    
    
    /**
     * Loads a String from the resource bundle status.properties by its key.
     * 
     * @param key The key of the string
     * @return String The loaded string related to key
     */
    private String loadString(final String key) {
        // getClass() is the runtime class, so a subclass in another package looks for the bundle
        // under its own package.
        return ResourceBundle.getBundle(getClass().getPackage().getName() + ".res.status").getString(key);
    }
}
