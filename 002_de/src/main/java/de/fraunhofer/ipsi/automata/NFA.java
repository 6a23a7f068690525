/*
 * Nondeterministic automaton over states, an alphabet and transitions, with a tree-state label
 * naming the variable it reads content for. buildComplement derives a new NFA labelled with the
 * negated variable. That NFA sends every unmatched symbol to an added error state and swaps final
 * and non-final states.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;
import java.util.Iterator;

public class NFA{

    private final States                     states;
    private final Alphabet                   alphabet;
    private final Transitions                transitions;
    /**
     * Replaced through setLabel; ForestGrammar and LPA find NFAs by the content of this label.
     */
    private       TreeState                  label = new TreeState("");

    public NFA(){
        this.alphabet = new Alphabet();
        this.states   = new States();
        this.transitions = new Transitions();
    }

    /**
     * Stores the passed objects themselves, so later additions through this NFA also change the
     * caller's objects.
     */
    public NFA(Alphabet alphabet, States states, Transitions transitions, boolean isDFA){
        this.alphabet = alphabet;
        this.states   = states;
        this.transitions = transitions;
    }

    public void addState(State state){
        states.addState(state);
    }

    public void addSymbol(Symbol symbol){
        alphabet.addSymbol(symbol);
    }

    public void addTransition(Transition transition){
        transitions.add(transition);
    }

    public Alphabet getAlphabet(){
        return alphabet;
    }

    public States getStates(){
        return states;
    }

    public Transitions getTransitions(){
        return transitions;
    }

    public States getInitialStates(){
        return states.getInitialStates();
    }

    public States getFinalStates(){
        return states.getFinalStates();
    }

    public void setLabel(TreeState label){
        this.label = label;
    }

    public State getLabel(){
        return label;
    }

    public NFA buildComplement(){
        State errorState = new ForestState("Q_ERROR");
        NFA complement = new NFA();
        complement.setLabel(new NotTreeState(label));

        complement.getAlphabet().addAll(alphabet.copy());
        complement.getStates().addAll(states.copy());

        Iterator transitionIterator = transitions.iterator();
        while (transitionIterator.hasNext()){
            Transition tr = (Transition)transitionIterator.next();
            // Each endpoint is looked up by content name in the complement's state set rather than
            // reused from the original transition.
            complement.getTransitions().add(new Transition(complement.getStates().getByName(tr.getSourceState().getContent()),
                                                           tr.getSymbol(),
                                                           complement.getStates().getByName(tr.getDestinationState().getContent())));
        }
        // Added after the rebuild, so no rebuilt transition targets it, but before the loop below,
        // so it also gets an error transition. Since it has no outgoing transitions yet, that
        // transition loops to itself with an empty NotTreeStateSymbol.
        complement.addState(errorState);

        // route every symbol not used by a state's transitions to the error state
        Iterator stateIterator = complement.getStates().iterator();
        while (stateIterator.hasNext()){
            State state = (State)stateIterator.next();
            Transitions transitionsWithSource = complement.getTransitions().getAllTransitionsWithSource(state);
            NotTreeStateSymbol symbol = new NotTreeStateSymbol();
            Iterator sourceIterator = transitionsWithSource.iterator();
            while (sourceIterator.hasNext()){
                Transition transition = (Transition)sourceIterator.next();
                // The cast requires every transition symbol to be a TreeStateSymbol.
                symbol.add((TreeStateSymbol)transition.getSymbol());
            }
            complement.getTransitions().add(new Transition(state, symbol, errorState));
        }

        Iterator finalIterator = complement.getStates().iterator();
        while (finalIterator.hasNext()){
            State state = (State)finalIterator.next();
            // Flips every state, including the error state, which starts non-final as a new
            // ForestState and so ends up final.
            state.setFinal(!state.isFinal());
        }

        return complement;
    }

    public void print(IndentPrinter out){
        out.print("NFA " + getLabel().getContent() + " = (");out.newLine(); out.indentIncrease();
        alphabet.print(out);
        out.print(","); out.newLine();
        states.print(out);
        out.print(","); out.newLine();
        transitions.print(out);
        out.print(" )");
        out.indentDecrease();
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer));
        return writer.toString();
    }
}
