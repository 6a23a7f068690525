/*
 * Abstract base for automaton states: a fixed content string plus mutable initial and final flags.
 * hashCode uses only the content, which matches the subclasses' equals methods that compare
 * content. So changing a flag never moves a state to another bucket in a hash-based set.
 * Subclasses supply copy.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;

/**
 * Models a states in an Automaton (and in general a graph element)
 */
public abstract class State{

    private final String state;
    private boolean initialState;
    private boolean finalState;

    public State(String content){
       this.state = content;
       this.finalState = false;
       this.initialState = false;
    }

    public State(String content, boolean initialFlag, boolean finalFlag){
       this.state = content;
       this.initialState = initialFlag;
       this.finalState = finalFlag;
    }
 
    public boolean isFinal(){
        return finalState;
    }

    public boolean isInitial(){
        return initialState;
    }

    public String getContent(){
       return state;
    }

    public void setFinal(boolean flag){
       this.finalState = flag;
    }

    public void setInitial(boolean flag){
       this.initialState = flag;
    }

    public abstract State copy();

    /**
     * Prints the content followed by '(I)' and/or '(F)', e.g. 'q0(I)(F)' for a state that is both
     * initial and final.
     */
    public void print(IndentPrinter out){
        out.print(state);
        if (initialState){
            out.print("(I)");
        }
        if (finalState){
            out.print("(F)");
        }
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer));
        return writer.toString();
    }

    @Override
    public int hashCode(){
      return state.hashCode();
    }
}
