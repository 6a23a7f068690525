package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the IDREFS simple type from the XML Schema namespace.
 * 
 */
public class XS_IDREFS extends XS_AnySimpleType {

}
