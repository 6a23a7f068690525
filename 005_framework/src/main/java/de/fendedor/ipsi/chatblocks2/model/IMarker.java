package de.fendedor.ipsi.chatblocks2.model;

import java.io.Serializable;

/**
 * The part of a document a reference points to.
 */
public interface IMarker extends Serializable
{

    /**
     * True if the marker covers the whole document.
     */
    public boolean isEmpty();
}
