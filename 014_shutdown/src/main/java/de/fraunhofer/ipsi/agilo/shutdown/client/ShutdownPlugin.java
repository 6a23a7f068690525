package de.fraunhofer.ipsi.agilo.shutdown.client;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopAction;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopClientMessage;

import java.io.IOException;

/**
 * Modul that enables the server to shut down clients.
 */
public class ShutdownPlugin extends AbstractClientModule {

  /** Name of this client module. */
  public static final String PLUGIN_NAME = "ShutdownModule";

  /** The one and only logger for this class (shared by all instances). */
  private static final ILogger log = LogFactory.getLogger(ShutdownPlugin.class);

  /**
   * @see AbstractClientModule#createMessageFilter()
   */
  protected IMessageFilter createMessageFilter() {
    return new MessageTypeFilter(StopClientMessage.class);
  }

  /**
   * Invoked when this module receives a <tt>StopClientMessage</tt>.
   * <p>
   * The client is then forced to stop by the server. Therefore it is shut down via the
   * CLI (Windows; restart = "shutdown -r -f -t 5"/stop="shutdown -s -f -t 5").
   * </p>
   * @see de.fraunhofer.ipsi.agilo.common.message.IMessageListener#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
   */
  public void messageReceived(IMessage message) {
    StopClientMessage msg = (StopClientMessage)message;

    // Assertion: Compulsory fields are really set
    StopAction action = msg.getAction();
    Assert.isTrue(action != null);

    if(action == StopAction.STOP) {
      handleStopAction();
    }
    else { // Either shutdown or reboot
      handleShutdownMessage(action == StopAction.REBOOT);
    }
  }


  private void handleStopAction() {
    log.info("### StopAction received: Shutting down client");
    System.exit(0);
  }

  private void handleShutdownMessage(boolean restart) {
    if(restart) {
      log.info("### RebootAction received: Restarting client");
      try {
        Runtime.getRuntime().exec("shutdown -r -f -t 5");
      }
      catch (IOException e) {
        log.error("Failed to shutdown and restart client", e);
      }
    } else {
      try {
      log.info("### RebootAction received: Shutting down client");
      Runtime.getRuntime().exec("shutdown -s -f -t 5");
    }
    catch (IOException e) {
      log.error("Failed to shutdown client", e);
    }
    }
  }

}
