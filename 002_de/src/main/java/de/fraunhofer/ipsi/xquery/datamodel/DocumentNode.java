package de.fraunhofer.ipsi.xquery.datamodel;

/**
 * Adds no members of its own; all behaviour comes from Node.
 */
public interface DocumentNode extends Node {
    //mehr muss nicht definiert werden
}
