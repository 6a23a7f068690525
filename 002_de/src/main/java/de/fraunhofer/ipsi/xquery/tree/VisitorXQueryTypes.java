package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryAttributeTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryDocumentTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryElementTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQueryProcessingInstructionTest;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;

/**
 * <p>Title: VisitorXQueryTypes</p>
 * <p>Description: Visitor which should be implemented to produce the new type system </p>
 * 
 */
public interface VisitorXQueryTypes {

    /**
     * Processes an XQueryAtomicType
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQueryAtomicType
     * 
     * @param op    the type
     * @throws XQueryException for any problem.
     */
    void process(XQueryAtomicType op) throws XQueryException;
    
    /**
     * Processes an XQueryAttributeTest
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQueryAttributeTest
     * 
     * @param op    the attribute test
     * @throws XQueryException for any problem.
     */
    public void process(XQueryAttributeTest op) throws XQueryException;
    
    /**
     * Processes an XQueryDocumentTest
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQueryDocumentTest
     * 
     * @param op    the document test
     * @throws XQueryException for any problem.
     */
    public void process(XQueryDocumentTest op) throws XQueryException;    

    /**
     * Processes an XQueryElementTest
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQueryElementTest
     * 
     * @param op    the element test
     * @throws XQueryException for any problem.
     */
    public void process(XQueryElementTest op) throws XQueryException;
    
    /**
     * Processes an XQueryProcessingInstructionTest
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQueryProcessingInstructionTest
     * 
     * @param op    the PI test
     * @throws XQueryException for any problem.
     */
    public void process(XQueryProcessingInstructionTest op) throws XQueryException;
    
    /**
     * Processes an XQuerySequenceType
     * @see de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType
     * 
     * @param op    the sequence type
     * @throws XQueryException for any problem.
     */
    public void process(XQuerySequenceType op) throws XQueryException;
}
