/*
 * Symbol made of a set of tree state symbols it stands against. Equality and hash come from that
 * set alone, so two instances with the same members are equal whatever order they were added in.
 * toString prints "NOT{a,b}".
 */
package de.fraunhofer.ipsi.automata;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stands for every symbol except the ones it holds; used by complement automata.
 */
public class NotTreeStateSymbol implements Symbol{

    private final Set symbols = new HashSet();

    public void add(TreeStateSymbol symbol){
        symbols.add(symbol);
    }

    /**
     * Returns the set itself, so additions through it change equals and hashCode. Don't change an
     * instance while it is held in a hash set.
     */
    public Set getSymbols(){
        return symbols;
    }

    @Override
    public boolean equals(Object o){
        return (o instanceof NotTreeStateSymbol) && symbols.equals(((NotTreeStateSymbol)o).symbols);
    }

    @Override
    public int hashCode(){
        return symbols.hashCode();
    }

    @Override
    public String toString(){
        StringBuilder result = new StringBuilder("NOT{");
        Iterator symbolIterator = symbols.iterator();
        while (symbolIterator.hasNext()){
            result.append(symbolIterator.next());
            if (symbolIterator.hasNext()){
                result.append(",");
            }
        }
        return result.append("}").toString();
    }
}
