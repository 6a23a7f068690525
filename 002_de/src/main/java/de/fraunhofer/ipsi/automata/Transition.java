/*
 * Immutable transition from a source state, reading a symbol, to a destination state. Equality
 * compares all three parts and treats null as equal only to null. The hash uses the source and
 * destination only.
 */
package de.fraunhofer.ipsi.automata;

/**
 * A transition from a source state, reading a symbol, to a destination state.
 */
public class Transition{

    private final State  source;
    private final Symbol symbol;
    private final State  destination;

    public Transition(State source, Symbol symbol, State destination){
        this.source = source;
        this.symbol = symbol;
        this.destination = destination;
    }

    public State getSourceState(){
        return source;
    }

    public Symbol getSymbol(){
        return symbol;
    }

    public State getDestinationState(){
        return destination;
    }

    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof Transition){
            Transition other = (Transition)o;
            if (equal(source, other.source) && equal(symbol, other.symbol) && equal(destination, other.destination)){
                result = true;
            }
        }
        return result;
    }

    /**
     * Null-safe comparison shared by the three parts of equals.
     */
    private static boolean equal(Object a, Object b){
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode(){
        // Computed as 31 × source hash + destination hash, with null counting as 0. The symbol is
        // left out, which stays consistent with equals because equal transitions always have equal
        // sources and destinations. Transitions that differ only in their symbol land in the same
        // bucket but remain distinct.
        return (source == null ? 0 : source.hashCode()) * 31 + (destination == null ? 0 : destination.hashCode());
    }

    /**
     * Prints "source -symbol-> destination".
     */
    @Override
    public String toString(){
        // Unlike equals, this needs a non-null source and destination.
        return source.getContent() + " -" + symbol + "-> " + destination.getContent();
    }
}
