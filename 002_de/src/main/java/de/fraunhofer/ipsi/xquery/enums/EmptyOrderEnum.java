/*
 * Holds the two empty-order values, greatest and least, as plain constants.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum EmptyOrderEnum {
    greatest, least;
}
