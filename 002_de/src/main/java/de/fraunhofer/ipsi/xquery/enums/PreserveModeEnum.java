/*
 * Holds the two preserve modes, preserve and no_preserve, as plain constants.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum PreserveModeEnum {
    preserve, no_preserve;
}
