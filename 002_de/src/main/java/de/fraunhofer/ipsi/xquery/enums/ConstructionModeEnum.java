/*
 * Holds the two construction modes, preserve and strip, with no extra fields.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum ConstructionModeEnum {
    preserve, strip;
}
