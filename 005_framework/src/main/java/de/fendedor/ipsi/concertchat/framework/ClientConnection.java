package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.utils.Log;

/**
 * <p>
 * Title: ClientConnection
 * </p>
 * <p>
 * Description: The static accessor for the singleton instance of a server
 * connection. Use {@link IClientConnection} methods to obtain a login service.
 * </p>
 */
public class ClientConnection
{

    private static IClientConnection clientConnection = null;

    /**
     * Returns the singleton instance of the ClientConnection class; an
     * {@link FenvenixClientConnection} is created if none has been set.
     * 
     * @return the instance
     */
    public static synchronized IClientConnection getClientConnection()
    {
        // The default Fenvenix connection is created lazily on first access. Synchronized, so
        // concurrent first calls create only one connection.
        if (clientConnection == null)
        {
            clientConnection = new FenvenixClientConnection();
        }
        return clientConnection;
    }

    /**
     * Set and use another instance than the default {@link FenvenixClientConnection}.
     * 
     * @param clientConnection
     */
    public static synchronized void setClientConnection(IClientConnection clientConnection)
    {
        Log.debug("Using "
                + clientConnection);
        // To avoid the default connection, call this before the first getClientConnection. Setting
        // null makes the next get create a default connection again.
        ClientConnection.clientConnection = clientConnection;
    }
}
