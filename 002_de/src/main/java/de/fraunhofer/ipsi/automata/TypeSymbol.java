package de.fraunhofer.ipsi.automata;

/**
 * A symbol that is a type label; labels are ordered by the sub-label relation.
 */
public interface TypeSymbol extends Symbol{

    public boolean isSubLabelOf(TypeSymbol symbol);
}
