/*
 * Holds the two ordering modes, ordered and unordered, as plain constants.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum OrderingModeEnum {
    ordered, unordered;
}
