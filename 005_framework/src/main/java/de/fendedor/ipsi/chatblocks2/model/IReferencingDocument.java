package de.fendedor.ipsi.chatblocks2.model;

import java.util.Iterator;

/**
 * A document that points to other documents.
 */
public interface IReferencingDocument
{

    /**
     * The references (IReference) of this document.
     */
    public Iterator referencesTo();
}
