package de.fendedor.ipsi.chatblocks2.model;

/**
 * A document that references may point to.
 */
public interface IReferenceableDocument
{

    /**
     * The unique ID of the document.
     */
    public Object getDocumentID();
}
