/*
 * Holds a chat message's author, creation time, text and type name as plain bean properties, each
 * null until its setter runs. The document ID is drawn from IDGenerator once, when the instance is
 * created, and has no setter, so it cannot change afterwards. Because the class is Serializable, a
 * deserialized copy keeps the sender's ID instead of drawing a new one.
 */
package de.fendedor.ipsi.chatblocks2.model.messagebased;

import de.fendedor.ipsi.chatblocks2.model.IChatMessage;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fraunhofer.ipsi.agilo.common.util.IDGenerator;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message with a new unique document ID.
 */
public class ChatMessage implements IChatMessage, IReferenceableDocument, Serializable
{

    private String documentID = IDGenerator.newID();

    private String authorName;

    private Date creationTime;

    private String messageText;

    private String typeLogicalName;

    public String getAuthorName()
    {
        return authorName;
    }

    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    public Date getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getMessageText()
    {
        return messageText;
    }

    public void setMessageText(String messageText)
    {
        this.messageText = messageText;
    }

    public String getTypeLogicalName()
    {
        return typeLogicalName;
    }

    public void setTypeLogicalName(String typeLogicalName)
    {
        this.typeLogicalName = typeLogicalName;
    }

    public Object getDocumentID()
    {
        return documentID;
    }

    /**
     * Uses string concatenation, so a missing author or text shows up as "null".
     */
    public String toString()
    {
        return authorName + ": " + messageText;
    }
}
