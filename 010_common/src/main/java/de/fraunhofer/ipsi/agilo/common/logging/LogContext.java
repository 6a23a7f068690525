package de.fraunhofer.ipsi.agilo.common.logging;

import org.apache.log4j.NDC;

/**
 * A per-thread stack of context strings that is added to every log line
 * of that thread (the nested diagnostic context).
 */
public class LogContext {
    private LogContext() {
        // static only
    }
    /**
     * Pushes a new context on the stack of the current thread.
     */
    public static void push(String context) {
        NDC.push(context);
    }
    /**
     * Removes the top context of the current thread. An empty stack is left
     * as it is and gives an empty string.
     */
    public static String pop() {
        return NDC.pop();
    }
}
