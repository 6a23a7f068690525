package de.fraunhofer.ipsi.agilo.common.message.filter;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

/**
 * Accepts the messages that are instances of any of the given types, subclasses included.
 */
public class MessageTypesFilter implements IMessageFilter {
    private final Class[] types;

    public MessageTypesFilter(Class[] types) {
        this.types = types;
    }

    public boolean accept(IMessage message) {
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(message)) {
                return true;
            }
        }
        return false;
    }
}
