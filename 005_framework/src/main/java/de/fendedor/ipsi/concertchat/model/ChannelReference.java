package de.fendedor.ipsi.concertchat.model;

import de.fendedor.ipsi.chatblocks2.model.IMarker;
import de.fendedor.ipsi.chatblocks2.model.IReference;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fendedor.ipsi.chatblocks2.model.IReferencingDocument;

import java.util.Iterator;

/**
 * A reference to a document of a channel. It travels with the target's
 * document ID only; the target itself is found again by resolveDocumentIDs.
 */
public class ChannelReference implements IReference
{

    private Object targetID;

    private IMarker marker;

    private transient IReferenceableDocument target;

    public ChannelReference(Object targetID, IMarker marker)
    {
        this.targetID = targetID;
        this.marker = marker;
    }

    /**
     * Sets the target to the document among contextDocuments whose ID is the
     * target ID.
     */
    public void resolveDocumentIDs(IReferencingDocument source, Iterator contextDocuments)
    {
        while (contextDocuments.hasNext())
        {
            IReferenceableDocument document = (IReferenceableDocument) contextDocuments.next();
            if (targetID.equals(document.getDocumentID()))
            {
                target = document;
                return;
            }
        }
    }

    /**
     * null until resolved.
     */
    public IReferenceableDocument getTarget()
    {
        return target;
    }

    public IMarker getMarker()
    {
        return marker;
    }

    public String toString()
    {
        return "ChannelReference[" + targetID + ", " + marker + "]";
    }
}
