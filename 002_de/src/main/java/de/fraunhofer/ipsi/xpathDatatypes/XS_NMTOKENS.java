package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the NMTOKENS simple type from the XML Schema namespace.
 *
 */
public class XS_NMTOKENS extends XS_AnySimpleType {

}
