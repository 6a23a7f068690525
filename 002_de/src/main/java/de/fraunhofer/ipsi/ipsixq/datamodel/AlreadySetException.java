/*
 * Checked exception raised by setParent, which the document node constructor catches to copy a
 * child that already has a parent.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

public class AlreadySetException extends Exception {
}
