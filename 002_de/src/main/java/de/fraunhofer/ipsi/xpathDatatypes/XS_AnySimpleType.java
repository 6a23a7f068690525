/*
 * Declares an empty abstract base type with no members.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

public abstract class XS_AnySimpleType {
}
