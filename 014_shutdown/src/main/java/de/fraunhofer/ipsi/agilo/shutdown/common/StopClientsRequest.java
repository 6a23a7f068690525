package de.fraunhofer.ipsi.agilo.shutdown.common;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * A message requesting clients to be stopped.
 */
public class StopClientsRequest extends AbstractMessage {

  /**
   * This class is <tt>Serializable</tt>.
   */
  private static final long serialVersionUID = -3047860216806441826L;
  private StopAction action;
  private String scope;
  private String key;


  /**
   * @param scope	Scope of the clients that are to be stopped
   * @param key Key of the clients that are to be stopped.
   * @param action To obey.
   */
  public StopClientsRequest(String scope, String key, StopAction action) {

    Assert.isTrue(key != null);
    Assert.isTrue(action != null);

    this.scope = scope;
    this.key = key;
    this.action = action;
  }



  /**
   * Returns the scope the clients must belong to in order to be stopped.
   */
  public String getScope() {
    return scope;
  }

  /**
   * Returns the key of the clients to be stopped.
   * Must not be <tt>null</tt>.
   */
  public String getKey() {
    return key;
  }
  
  public StopAction getAction() {
    return action;
  }


}
