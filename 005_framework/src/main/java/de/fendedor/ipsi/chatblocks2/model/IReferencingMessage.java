package de.fendedor.ipsi.chatblocks2.model;

/**
 * A chat message that points to other documents and may be pointed to.
 */
public interface IReferencingMessage
        extends IReferencingDocument, IReferenceableDocument, IChatMessage
        {
}
