/*
 * Five kinds of names that a namespace can apply to, from element to option.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum NamespaceEnum {
    element, attribute, function, variable, option;
}
