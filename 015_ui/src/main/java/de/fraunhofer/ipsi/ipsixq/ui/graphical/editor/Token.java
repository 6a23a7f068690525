package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

/**
 * A token of the editor's scanner; kind is one of the XQueryConstants kinds.
 */
public class Token {

    public int kind;

}
