package de.fraunhofer.ipsi.agilo.shutdown.common;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * <tt>Message</tt> indicating that a client is to be stopped, shut down or restarted.
 */
public class StopClientMessage extends AbstractMessage {

  /**
   * This class is <tt>Serializable</tt>.
   */
  private static final long serialVersionUID = -5406507620012715841L;

  private StopAction action;

  
  public StopClientMessage(StopAction action) {
    this.action = action;
  }
  
  /** @return StopAction */
  public StopAction getAction() {
    return action;
  }

}
