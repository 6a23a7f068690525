package de.fraunhofer.ipsi.agilo.common.message.filter;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

/**
 * Decides which messages a listener receives.
 */
public interface IMessageFilter {
    public boolean accept(IMessage message);
}
