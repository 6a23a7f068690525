package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The Class Alphabet handles a set of alphabet symbols. An Alphabet defines the
 * set of symbols a finite automaton recognizes.
 * 
 */

public class Alphabet extends HashSet
{

    /**
     * Adds the symbol
     * 
     * @param symbol
     */
    public void addSymbol(Symbol symbol)
    {
        add(symbol);
    }

    /**
     * Check if symbol is in alphabet
     * 
     * @param symbol
     * 
     * @return True if the symbol is element of the alphabet.
     */
    public boolean containsName(Symbol symbol)
    {
        return this.contains(symbol);
    }

    /**
     * @return A copy of the alphabet
     */
    public Alphabet copy()
    {
        // The copy is a new set holding the same Symbol references, so adding to or removing from
        // the copy leaves this alphabet unchanged.
        Alphabet copy = new Alphabet();
        copy.addAll(this);

        return copy;
    }

    public void print(IndentPrinter printer)
    {
        printer.print("Sigma = { ");
        for (Iterator i = this.iterator(); i.hasNext(); )
        {
            printer.print(i.next());
            // The separator goes only between elements, so one symbol prints as "Sigma = { a }"
            // and an empty alphabet as "Sigma = {  }".
            if (i.hasNext()) printer.print(", ");
        }
        printer.print(" }");
    }

}
