/*
 * Server module that handles two message types: a server stop message, whose exit code it hands to
 * the server shutdown, and a request to stop clients, which it turns into a client stop message
 * sent to the clients chosen by the request's scope and key. Any other message reaching
 * messageReceived matches neither branch and is ignored without logging.
 */
package de.fraunhofer.ipsi.agilo.shutdown.server;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopClientMessage;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopClientsRequest;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopServerMessage;

/**
 * A <tt>IShutdownModule</tt> that handles stopping the server and clients.
 */
public class DefaultShutdownModule extends AbstractMessageModule implements IShutdownModule {

  /** The one and only {@link ILogger} for this class (shared by all instances). */
  private static final ILogger log =
      LogFactory.getLogger(DefaultShutdownModule.class);

  /**
   * @see AbstractMessageModule#createMessageFilter()
   */
  protected IMessageFilter createMessageFilter() {
    // This lists exactly the two classes that messageReceived tests with instanceof; a type added
    // here needs a matching branch there or it is dropped silently.
    return new MessageTypesFilter(new Class[] {
      StopServerMessage.class,  StopClientsRequest.class });
  }

  /** @see de.fraunhofer.ipsi.agilo.common.message.IMessageListener#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage) */
  public void messageReceived(IMessage message) {
    if (message instanceof StopServerMessage) {
      log.info("StopServerMessage received: Shutting down server");
      shutdownServer(((StopServerMessage)message).getExitCode());
    }
    else if (message instanceof StopClientsRequest) {
      log.info("Received StopClientsRequest: Sending ClientShutdownMessage to according clients");
      handleStopClientsRequest((StopClientsRequest)message);
    }
  }

  /**
   * Shut down this server.
   */
  public void shutdownServer(int exitCode) {
    // Called both for a received StopServerMessage and directly through IShutdownModule, so both
    // paths stop the server the same way.
    Server.shutdownServer(exitCode);
  }


  /**
   * Send <tt>StopClientMessage</tt> to clients that fulfill the requests filter criteria.
   */
  private void handleStopClientsRequest(StopClientsRequest message) {

    // Only the action is copied, since the client module reads nothing else from the message.
    StopClientMessage msg = new StopClientMessage(message.getAction());
    // Scope and key are passed on unchanged; scope may be null, because the request's constructor
    // asserts only that key and action are set.
    send(message.getScope(), message.getKey(), msg);
  }

}
