/*
 * Message module that logs a line at startup and hands each received message, unchanged, to the
 * sendBack method inherited from AbstractMessageModule.
 */
package de.fraunhofer.ipsi.agilo.server.modules;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;

public class EchoHandler extends AbstractMessageModule {

  private static final ILogger log = LogFactory.getLogger(EchoHandler.class);
  
  protected void doStartup() throws Exception {
    log.info("Starting EchoHandler");
  }
  
  public void messageReceived(IMessage message) {
    // No new message is built here; the received object itself goes to sendBack.
    sendBack(message);
  }

}
