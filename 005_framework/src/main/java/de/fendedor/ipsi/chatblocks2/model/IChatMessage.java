package de.fendedor.ipsi.chatblocks2.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of a chat.
 */
public interface IChatMessage extends Serializable
{

    public String getAuthorName();

    public Date getCreationTime();

    public String getMessageText();

    /**
     * The kind of message, e.g. "messagetype.join".
     */
    public String getTypeLogicalName();
}
