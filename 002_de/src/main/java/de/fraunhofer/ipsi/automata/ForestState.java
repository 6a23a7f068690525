/*
 * Plain forest state whose equality rests only on its class and content string, so two
 * ForestStates with the same name are equal whatever their initial or final flags; copy carries
 * both flags over.
 */
package de.fraunhofer.ipsi.automata;

/**
 * Models simple states in a Forest-NFA
 */
public class ForestState extends State{

    public ForestState (String content){
        super(content);
    }

    @Override
    public State copy(){
        State copy = new ForestState(getContent());
        copy.setInitial(isInitial());
        copy.setFinal(isFinal());
        return copy;
    }

    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof ForestState){
            ForestState other = (ForestState)o;
            if (getContent().equals(other.getContent())){
                result = true;
            }
        }
        return result;
    }
}
