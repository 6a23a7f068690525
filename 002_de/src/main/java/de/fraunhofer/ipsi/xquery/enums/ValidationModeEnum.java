/*
 * Two validation modes, strict and lax, as plain constants.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum ValidationModeEnum {
    strict, lax
}
