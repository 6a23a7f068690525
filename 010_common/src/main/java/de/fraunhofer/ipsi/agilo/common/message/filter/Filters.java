/*
 * Holds two shared filter constants, one accepting every message and one accepting none; the
 * private constructor blocks instantiation.
 */
package de.fraunhofer.ipsi.agilo.common.message.filter;

import de.fraunhofer.ipsi.agilo.common.message.IMessage;

/**
 * Common filters.
 */
public final class Filters {
    /** Accepts every message */
    public static final IMessageFilter ALL_FILTER = new IMessageFilter() {
        public boolean accept(IMessage message) {
            // The message is never looked at, so null passes too.
            return true;
        }
    };

    /** Accepts no message */
    public static final IMessageFilter NONE_FILTER = new IMessageFilter() {
        public boolean accept(IMessage message) {
            return false;
        }
    };

    private Filters() {
        // constants only
    }
}
