package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the ENTITIES simple type from the XML Schema namespace.
 * 
 */
public class XS_ENTITIES extends XS_AnySimpleType {

}
