/*
 * Combines two filters so that a message passes if either one accepts it.
 */
package de.fraunhofer.ipsi.agilo.common.message.filter;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

/**
 * Accepts the messages that either of two filters accepts.
 */
public class OrFilter implements IMessageFilter {
    private final IMessageFilter first;
    private final IMessageFilter second;

    public OrFilter(IMessageFilter first, IMessageFilter second) {
        this.first = first;
        this.second = second;
    }

    public boolean accept(IMessage message) {
        // Short-circuits: second is not asked once first accepts, so any work second would do is
        // skipped.
        return first.accept(message) || second.accept(message);
    }
}
