package de.fraunhofer.ipsi.agilo.server.module;

import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;

/**
 * A message module is also a message listener, so ServerModuleRegistry can subscribe it to the
 * message handler when it starts.
 */
public interface IMessageModule extends IServerModule, IMessageListener {
    
    /**
     * Gets called when the recovery for the given session has finished.
     * @param sessionID the session whose recovery has finished
     */
    void recoveryFinished(String sessionID);

}
