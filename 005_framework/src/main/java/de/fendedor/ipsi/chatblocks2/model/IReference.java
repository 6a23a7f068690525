package de.fendedor.ipsi.chatblocks2.model;

import java.io.Serializable;

/**
 * A pointer to (a part of) a document.
 */
public interface IReference extends Serializable
{

    public IReferenceableDocument getTarget();

    /**
     * The part of the target pointed to.
     */
    public IMarker getMarker();
}
