package de.fraunhofer.ipsi.automata;

/**
 * Marks the entries of an alphabet: the labels of transitions and productions.
 */
public interface Symbol{
}
