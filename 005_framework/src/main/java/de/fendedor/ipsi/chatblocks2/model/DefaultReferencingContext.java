/*
 * Collects referenceable documents in insertion order and hands out an iterator over them;
 * duplicates are kept and nothing is ever removed.
 */
package de.fendedor.ipsi.chatblocks2.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The documents references may be resolved to.
 */
public class DefaultReferencingContext
{

    private ArrayList documents = new ArrayList();

    public void add(IReferenceableDocument document)
    {
        documents.add(document);
    }

    public Iterator iterator()
    {
        return documents.iterator();
    }
}
