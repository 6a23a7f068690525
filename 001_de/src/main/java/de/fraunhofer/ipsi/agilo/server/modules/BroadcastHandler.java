/*
 * Message module that logs a line at startup and hands every received message, unchanged, to the
 * broadcast method inherited from AbstractMessageModule.
 */
package de.fraunhofer.ipsi.agilo.server.modules;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;

public class BroadcastHandler extends AbstractMessageModule {

  private static final ILogger log = LogFactory.getLogger(BroadcastHandler.class);
  
  protected void doStartup() throws Exception {
    log.info("Starting BroadcastHandler");
  }
  
  public void messageReceived(IMessage message) {
    // The incoming message object is passed on as is, with no checks.
    broadcast(message);
  }

}
