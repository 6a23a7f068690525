/*
 * Maps registry keys to client connections. For each namespace in a registration or deregistration
 * request, every value becomes a ScopedKey that is registered for, or deregistered from, the
 * sender's connection ID in the client registry. messageReceived picks the path by message type.
 * The per-key work goes through the protected hooks registerConnection and deregisterConnection,
 * which subclasses can override. Each request is answered with a response carrying the same
 * connection ID.
 */
package de.fraunhofer.ipsi.agilo.server.modules;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.message.DeregistrationRequest;
import de.fraunhofer.ipsi.agilo.common.message.DeregistrationResponse;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationRequest;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationResponse;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;

/**
 * The RegistrationHandler registers/unregisters {@link ScopedKey}s for
 * a connection at the server's {@link IClientRegistry}.
 */
public class RegistrationHandler extends AbstractMessageModule {

  public static final String MODULE_NAME = "RegistrationHandler";
  
  /*
   * @see de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule#createMessageFilter()
   */
  protected IMessageFilter createMessageFilter() {
    return new MessageTypesFilter(new Class[] {
        RegistrationRequest.class,
        DeregistrationRequest.class });
  }
  
  /*
   * @see de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule#messageReceived(de.fraunhofer.ipsi.agilo.common.message.IMessage)
   */
  public void messageReceived(IMessage message) {
    // The registry and connection ID are fetched once here and passed into both handlers.
    IClientRegistry registry = ModuleRegistry.getClientRegistry();
    
    String connectionID = message.getConnectionID();
    
    Assert.isTrue(message instanceof RegistrationRequest);
    
    // A DeregistrationRequest is tested for by its own type first; anything else is handled as a
    // plain registration.
    if(message instanceof DeregistrationRequest) {
      handleDeregistrationRequest((DeregistrationRequest) message, registry, connectionID);
    } else {
      handleRegistrationRequest((RegistrationRequest) message, registry, connectionID);
    }
  }

  protected void handleRegistrationRequest(
      final RegistrationRequest regRequest, 
      final IClientRegistry registry, 
      final String connID) {
    
    // An empty key set, or a namespace with no values, registers nothing but still gets a
    // response.
    for(final String namespace : regRequest.getKeySet()) {
      for(final String id : regRequest.getValues(namespace)) {
        registerConnection(registry, namespace, id, connID);
      }
    }
    // The response is sent only after all keys are registered; false selects a
    // RegistrationResponse.
    sendBack(createResponseMessage(connID, false));
  }
  
  
  protected void registerConnection(
      final IClientRegistry registry, final String namespace,
      final String id, final String connID) {
    
    registry.registerConnection(new ScopedKey(namespace, id), connID);
  }

  
  protected void handleDeregistrationRequest(
      final DeregistrationRequest deregRequest, 
      final IClientRegistry registry, 
      final String connID) {
    
    for(final String namespace : deregRequest.getKeySet()) {
      for(final String id : deregRequest.getValues(namespace)) {
        deregisterConnection(registry, namespace, id, connID);
      }
    }
    sendBack(createResponseMessage(connID, true));
  }
 
  
  protected void deregisterConnection(
      final IClientRegistry registry, final String namespace,
      final String id, final String connID) {
    
    registry.deregisterConnection(new ScopedKey(namespace, id), connID);
  }
  
  
  private IMessage createResponseMessage(final String connectionID, final boolean deregistered) {
    // A null connection ID fails this assertion before any response is built.
    Assert.isTrue(connectionID != null, "Connection ID is null");
    // DeregistrationResponse is assigned to a RegistrationResponse variable, so it must extend
    // that class; the flag alone picks which one is built.
    RegistrationResponse rv = deregistered ? 
                              new DeregistrationResponse() : 
                              new RegistrationResponse();
    rv.setConnectionID(connectionID);
    return rv;
  }
}
