package de.fraunhofer.ipsi.agilo.common.message.filter;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

/**
 * Accepts the messages that are instances of a type, subclasses included.
 */
public class MessageTypeFilter implements IMessageFilter {
    private final Class type;

    public MessageTypeFilter(Class type) {
        this.type = type;
    }

    public boolean accept(IMessage message) {
        return type.isInstance(message);
    }
}
