package de.fraunhofer.ipsi.automata;

/**
 * Models tree states (the variables of a forest grammar)
 */
public class TreeState extends State{

    public TreeState(String content){
        super(content);
    }

    @Override
    public State copy(){
        State copy = new TreeState(getContent());
        copy.setInitial(isInitial());
        copy.setFinal(isFinal());
        return copy;
    }

    /**
     * Equal only to another TreeState with the same content; the flags are ignored, which
     * matches State.hashCode.
     */
    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof TreeState){
            TreeState other = (TreeState)o;
            if (getContent().equals(other.getContent())){
                result = true;
            }
        }
        return result;
    }
}
