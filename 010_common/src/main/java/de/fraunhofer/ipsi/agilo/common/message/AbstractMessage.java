package de.fraunhofer.ipsi.agilo.common.message;

/**
 * Base class of all messages.
 */
public abstract class AbstractMessage implements IMessage {
    private static final long serialVersionUID = 1L;
    /** Priority of messages that do not override getPriority() */
    private static final int DEFAULT_PRIORITY = 5;

    private long id;
    private String connectionID;

    public long getID() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public int getPriority() {
        return DEFAULT_PRIORITY;
    }

    /**
     * Hook for subclasses to add their own data to toString().
     * 
     * @return the extra text, "" by default
     */
    protected String toStringExtra() {
        return "";
    }

    public String toString() {
        final String extra = toStringExtra();
        return getClass().getSimpleName() + " [" + id + "] " + connectionID
                + (extra.length() > 0 ? " " + extra : "");
    }
}
