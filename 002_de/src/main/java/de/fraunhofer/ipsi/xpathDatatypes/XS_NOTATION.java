package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the NOTATION simple type from the XML Schema namespace.
 * 
 */
public class XS_NOTATION extends XDT_AnyAtomicType {

}
