/*
 * Ends client sessions in one of two ways, chosen in messageReceived by message type: a
 * LogoutMessage from a client, or a ServerSideLogoutRequest raised on the server. Both paths fetch
 * the connection from the client registry by the message's connection ID. A server-side request
 * only removes a connection that is already DISCONNECTED and otherwise does nothing. A client
 * logout removes an already DISCONNECTED connection at once. Otherwise it marks the connection
 * LOGGING_OFF, registers a status listener that removes the connection once it reaches
 * DISCONNECTED, and then sends a LogoutACKMessage back. A missing registry is logged as an error
 * and a missing connection is ignored.
 */
package de.fraunhofer.ipsi.agilo.server.modules;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionStatusListener;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutACKMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.message.ServerSideLogoutRequest;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

/**
 * Handles the {@link LogoutMessage}s received from clients and the
 * {@link ServerSideLogoutRequest}s created on the server.<br>
 * <br>
 * The handler removes the connection from the {@link IClientRegistry}
 * once the connection is disconnected.
 */
public class LogoutHandler extends AbstractMessageModule {

  /**
   * Returned by toString, so logs show this fixed name for the module.
   */
  public static final String MODULE_NAME = "LogoutHandler";
  
  private static final ILogger log = LogFactory.getLogger(LogoutHandler.class);

  /*
   * @see de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule#createMessageFilter()
   */
  @Override
  public IMessageFilter createMessageFilter() {
    return new MessageTypesFilter(new Class[] { 
        ServerSideLogoutRequest.class,
        LogoutMessage.class });
  }
  
  /*
   * @see de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
   */
  @Override
  public void messageReceived(IMessage message) {
    // Any message that is not a ServerSideLogoutRequest is expected to be a LogoutMessage, which
    // the assertion in the else branch checks.
    if (message instanceof ServerSideLogoutRequest) {
      processServerSideLogoutRequest((ServerSideLogoutRequest)message);
    } else {
      Assert.isTrue(message instanceof LogoutMessage);
      processLogoutMessage(message);
    }
  }
  
  private void processServerSideLogoutRequest(final ServerSideLogoutRequest message) {
    log.debug("Processing ServerSideLogoutRequest: " + message);
    final String connectionID = message.getConnectionID();
    try {
      IClientRegistry clientRegistry = (IClientRegistry)ModuleRegistry.lookup("ClientRegistry");
      // An unknown ID ends up in the NoSuchConnectionException handler below and is only logged at
      // debug level.
      IConnection connection = clientRegistry.getConnection(connectionID);
      
      // check whether connection has already been disconnected
      if(connection.getStatus() == ConnectionStatus.DISCONNECTED) {
        log.debug("Removing DISCONNECTED connection from ClientRegistry: " + connection);
        // The boolean argument is true unless the request reports a fatal throwable; the client
        // logout path always passes false here.
        ModuleRegistry.getClientRegistry().removeConnection(connectionID, ! message.isFatalThrowable());
      } else {
        // A connection in any other status stays in the registry, so the request has no effect.
        log.debug("Ignoring ServerSideLogoutRequest: Connection is " + connection.getStatus());
      }
    } catch (NoSuchModuleException e) {
      log.error("Weird - No ClientRegistry module available");
    } catch (NoSuchConnectionException e) {
      log.debug("Ignoring LogoutRequest: Connection with ID " + connectionID + " does not exist");
    }
  }
  
  private void processLogoutMessage(IMessage message) {
    final String connID = message.getConnectionID();
    
    // create LogoutACK message
    final LogoutACKMessage ack = new LogoutACKMessage();
    // The ack is only built here; it is sent only if the connection is not yet DISCONNECTED.
    ack.setConnectionID(connID);

    try {
      final IClientRegistry clientRegistry = ModuleRegistry.getClientRegistry();
      
      // the client might have been disconnected automatically in the meantime
      final IConnection connection = clientRegistry.getConnection(connID);
      
      if(connection.getStatus() == ConnectionStatus.DISCONNECTED) {
        log.info("Received a LogoutMessage from a disconnected client - deleting connection");
        // No ack is sent in this branch; the connection is removed straight away.
        clientRegistry.removeConnection(connID, false);
      } else {
        // Marks the connection as logging off before the ack goes out; the listener below then
        // waits for the later change to DISCONNECTED.
        connection.setStatus(ConnectionStatus.LOGGING_OFF);
        
        // add a listener to make sure that the LogoutACKMessage has been send, before we
        // delete the connection in the ClientRegistry.
        connection.addConnectionStatusListener(new IConnectionStatusListener() {
          public void statusChanged(IConnection conn, ConnectionStatus oldStatus, ConnectionStatus newStatus) {
            Assert.isTrue(conn == connection);
            if(ConnectionStatus.DISCONNECTED == newStatus) {
              log.debug(
                  "Connection logged off (LogoutACKMessage has been sent) - deleting connection");

              // Do the cleanup on the server side for that connection
              clientRegistry.removeConnection(connID, false);
              // The listener removes itself after cleanup, so a later status change cannot run
              // removeConnection a second time.
              connection.removeConnectionStatusListener(this);
              log.info("Client connection permanently removed: " + connID);
            }
          }
        });
        sendBack(ack);
      }
    } catch (NoSuchModuleException e) {
      log.error("Weird - No ClientRegistry module available");
    } catch (NoSuchConnectionException e) {
      // The connection was already removed, for example after a timeout.
      log.debug("Ignoring LogoutMessage: Connection with ID " + connID + " does not exist");
    }
    
  }
  
  
  public String toString() {
    return MODULE_NAME;
  }

}
