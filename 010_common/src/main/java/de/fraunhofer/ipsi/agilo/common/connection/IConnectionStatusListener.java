package de.fraunhofer.ipsi.agilo.common.connection;

import java.util.EventListener;

/**
 * Is told about status changes of a connection.
 */
public interface IConnectionStatusListener extends EventListener {
    public void statusChanged(IConnection connection, ConnectionStatus oldStatus, ConnectionStatus newStatus);
}
