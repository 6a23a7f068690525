/*
 * HashSet of State with filters for initial and final states, a deep copy, a lookup by content and
 * a printer. Membership follows the states' equals and hashCode, so two TreeStates that differ
 * only in their flags count as one element.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Raw HashSet of State.
 */
public class States extends HashSet{

    public void addState(State state){
        add(state);
    }

    /**
     * The result shares the State objects of this set. Changing a flag on one of them changes it
     * here too, unlike after copy().
     */
    public States getInitialStates(){
        States result = new States();
        Iterator stateIterator = iterator();
        while (stateIterator.hasNext()){
            State st = (State)stateIterator.next();
            if (st.isInitial()){
                result.addState(st);
            }
        }
        return result;
    }

    public States getFinalStates(){
        States result = new States();
        Iterator stateIterator = iterator();
        while (stateIterator.hasNext()){
            State st = (State)stateIterator.next();
            if (st.isFinal()){
                result.addState(st);
            }
        }
        return result;
    }

    /**
     * Deep copy: every state is copied, so flags may change on the copy alone.
     */
    public States copy(){
        States copy = new States();
        Iterator stateIterator = iterator();
        while (stateIterator.hasNext()){
            copy.addState(((State)stateIterator.next()).copy());
        }
        return copy;
    }

    /**
     * First state with the given content, or null.
     */
    public State getByName(String content){
        Iterator stateIterator = iterator();
        while (stateIterator.hasNext()){
            State st = (State)stateIterator.next();
            if (st.getContent().equals(content)){
                return st;
            }
        }
        return null;
    }

    /**
     * States are printed in hash iteration order, separated by ", ". An empty set prints "States =
     * {  }".
     */
    public void print(IndentPrinter out){
        out.print("States = { ");
        Iterator stateIterator = iterator();
        while (stateIterator.hasNext()){
            ((State)stateIterator.next()).print(out);
            if (stateIterator.hasNext()){
                out.print(", ");
            }
        }
        out.print(" }");
    }
}
