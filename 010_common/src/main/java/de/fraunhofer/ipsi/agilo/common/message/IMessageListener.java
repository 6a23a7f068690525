package de.fraunhofer.ipsi.agilo.common.message;

import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;

/**
 * Receives the routed messages its filter accepts.
 */
public interface IMessageListener {
    public void messageReceived(IMessage message);
    public IMessageFilter getMessageFilter();
}
