/*
 * Tree state for the negation of another, named 'NOT_' followed by the wrapped state's text;
 * equals compares only content and only against other NotTreeStates, and copy wraps the same inner
 * state again.
 */
package de.fraunhofer.ipsi.automata;

public class NotTreeState extends TreeState{

    private final TreeState state;
    public NotTreeState(TreeState state){
        super(new StringBuilder("NOT_").append(state.toString()).toString());
        this.state = state;
    }

    public TreeState getState(){
        return state;
    }

    @Override
    public State copy(){
        return new NotTreeState(state);
    }

    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof NotTreeState){
            NotTreeState other = (NotTreeState)o;
            if (getContent().equals(other.getContent())){
                result = true;
            }
        }
        return result;
    }
}
