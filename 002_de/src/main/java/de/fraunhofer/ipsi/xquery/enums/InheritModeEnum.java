/*
 * Holds the two inherit modes, inherit and no_inherit, as plain constants.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum InheritModeEnum {
    inherit, no_inherit;
}
