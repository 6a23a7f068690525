package de.fraunhofer.ipsi.automata;

/**
 * Symbol made of a tree state and the type label read with it. Its text is the content of the
 * tree state, which is how LPA and ForestGrammar find the NFA labelled with that state.
 */
public class TreeStateSymbol implements Symbol{

    private final TreeState  state;
    private final TypeSymbol typeSymbol;

    public TreeStateSymbol(TreeState state, TypeSymbol typeSymbol){
        this.state = state;
        this.typeSymbol = typeSymbol;
    }

    public TreeState getState(){
        return state;
    }

    public TypeSymbol getTypeSymbol(){
        return typeSymbol;
    }

    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof TreeStateSymbol){
            TreeStateSymbol other = (TreeStateSymbol)o;
            if (state.equals(other.state)
                && (typeSymbol == null ? other.typeSymbol == null : typeSymbol.equals(other.typeSymbol))){
                result = true;
            }
        }
        return result;
    }

    /**
     * From the state only, since type labels compare by structure.
     */
    @Override
    public int hashCode(){
        return state.hashCode();
    }

    @Override
    public String toString(){
        return state.getContent();
    }
}
