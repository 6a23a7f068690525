/*
 * Two option values, show and hide, with no further fields.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum UnusedNSOptionEnum {
    show, hide;
}
