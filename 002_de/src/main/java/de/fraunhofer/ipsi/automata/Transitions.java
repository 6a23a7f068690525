/*
 * HashSet of Transition with a filter by source state and a printer that puts each transition on
 * its own indented line.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Raw HashSet of Transition.
 */
public class Transitions extends HashSet{

    public Transitions getAllTransitionsWithSource(State state){
        Transitions result = new Transitions();
        Iterator transitionIterator = iterator();
        while (transitionIterator.hasNext()){
            Transition t = (Transition)transitionIterator.next();
            // The source is compared with equals, so for TreeStates any state with the same
            // content matches, whatever its flags. A stored transition with a null source would
            // throw here.
            if (t.getSourceState().equals(state)){
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Layout: "Transitions = {", then one transition per line one level deeper, separated by
     * commas, and the closing brace back at the outer indent.
     */
    public void print(IndentPrinter out){
        out.print("Transitions = {");out.newLine(); out.indentIncrease();
        Iterator transitionIterator = iterator();
        while (transitionIterator.hasNext()){
            out.print(transitionIterator.next().toString());
            if (transitionIterator.hasNext()){
                out.print(",");out.newLine();
            }
        }
        out.newLine(); out.indentDecrease();
        out.print("}");
    }
}
