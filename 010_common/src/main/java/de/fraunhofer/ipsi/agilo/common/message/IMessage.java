package de.fraunhofer.ipsi.agilo.common.message;

import java.io.Serializable;

/**
 * A message exchanged between client, server and modules. The ID numbers the messages of one
 * connection; the connection ID names the connection the message came from or goes to.
 */
public interface IMessage extends Serializable {
    public long getID();
    public void setID(long id);
    public String getConnectionID();
    public void setConnectionID(String connectionID);
    /**
     * @return the priority; higher values are routed first by a priority queue
     */
    public int getPriority();
}
