/*
 * Raw HashSet of Production objects; print writes them comma-separated, one per line, inside
 * 'Productions = { }', in the set's unspecified iteration order.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.util.HashSet;
import java.util.Iterator;

public class Productions extends HashSet{

    public void print(IndentPrinter out){
        Production p;
        out.print("Productions = {");out.newLine(); out.indentIncrease();
        Iterator productionIterator = iterator();
        while (productionIterator.hasNext()){
            p = (Production)productionIterator.next();
            p.print(out);
            if (productionIterator.hasNext()){
                out.print(",");out.newLine();
            }

        }
        out.newLine(); out.indentDecrease();
        out.print("}");
    }
}
