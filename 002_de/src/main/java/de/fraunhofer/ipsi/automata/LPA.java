/*
 * Stores an automaton over forests as separate sets of tree, forest and final states plus side, up
 * and down transitions, all filled by ForestGrammar.buildForestAutomaton. The NFA list links
 * forest states back to the per-variable NFAs they came from. getAutomaton and the two
 * getCorresponding methods search that list, so setNFAList must be called before them.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

public class LPA{

    private final Alphabet    alphabet     = new Alphabet();
    private final States      treeStates   = new States();
    private final States      forestStates = new States();
    private final Transitions side         = new Transitions();
    private final Transitions up           = new Transitions();
    private final Transitions down         = new Transitions();
    private final States      finalStates  = new States();

    /**
     * Set through setNFAList and null until then.
     */
    private List              nfaList;

    public LPA(){

    }

    public void addTreeState(State state){
        treeStates.addState(state);
    }

    public void addForestState(State state){
        forestStates.addState(state);
    }

    public void addSymbol(Symbol symbol){
        alphabet.addSymbol(symbol);
    }

    public void addFinalState(State state){
        finalStates.addState(state);
    }

    public void addSideTransition(Transition transition){
        side.add(transition);
    }

    public void addDownTransition(Transition transition){
        down.add(transition);
    }

    public void addUpTransition(Transition transition){
        up.add(transition);
    }

    public States getFinalStates(){
       return finalStates;
    }

    public void setNFAList(List nfaList){
        this.nfaList = nfaList;
    }

    public List getNFAList(){
        return nfaList;
    }

    public States getTreeStates(){
       return treeStates;
    }

    public Transitions getSideTransitions(){
       return side;
    }

    public Transitions getUpTransitions(){
       return up;
    }

    public Transitions getDownTransitions(){
       return down;
    }

    /**
     * Takes the label of the NFA whose initial states contain the down transition's destination.
     * It then returns the first side transition that leaves the same source and whose symbol
     * prints as that label, or null when none does.
     */
    public Transition getCorrespondingSideTransition(Transition down){
        NFA nfa;
        Transition transition;

        String label = "";
        for (int i = 0; i < nfaList.size(); i++){
            nfa = (NFA)nfaList.get(i);
            if (nfa.getInitialStates().contains(down.getDestinationState())){
                label = nfa.getLabel().getContent();
                break;
            }
        }

        Iterator sideIterator = side.iterator();
        while (sideIterator.hasNext()){
            transition = (Transition)sideIterator.next();
            if (transition.getSourceState().equals(down.getSourceState())){
                if (transition.getSymbol().toString().equals(label)){
                    return transition;
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup of getCorrespondingSideTransition: stops at the NFA whose label matches the
     * side transition's symbol text. It then returns the first down transition from the same
     * source whose destination belongs to that NFA's states, or null.
     */
    public Transition getCorrespondingDownTransition(Transition side){
        NFA nfa = null;
        Transition transition;

        String label = side.getSymbol().toString();

        for (int i = 0; i < nfaList.size(); i++){
            nfa = (NFA)nfaList.get(i);
            if (nfa.getLabel().getContent().equals(label)){
                break;
            }
        }

        Iterator downIterator = down.iterator();
        while (downIterator.hasNext()){
            transition = (Transition)downIterator.next();
            if (transition.getSourceState().equals(side.getSourceState())){
                State state = transition.getDestinationState();
                if (nfa.getStates().contains(state)){
                    return transition;
                }
            }
        }
        return null;
    }

    /**
     * Delegates to the forest state set, which holds the states of the start NFA and of every
     * production NFA together.
     */
    public States getInitialForestStates(){
        return forestStates.getInitialStates();
    }

    /**
     * Linear search by label content; the first match wins, and null means no NFA carries that
     * label.
     */
    public NFA getAutomaton(String treeState){

        for (int i=0; i < nfaList.size(); i++){
            if (((NFA)nfaList.get(i)).getLabel().getContent().equals(treeState)){
                return ((NFA)nfaList.get(i));
            }
        }
        return null;
    }

    /**
     * Each component gets a prefix such as 'Tree ' or 'Up ', because the three state sets and the
     * three transition sets would otherwise print alike.
     */
    public void print(IndentPrinter out){
        out.print("LPA = (\n");
        out.newLine(); out.indentIncrease();
        alphabet.print(out);
        out.print(",");out.newLine();
        out.print("Tree ");
        treeStates.print(out);
        out.print(",");out.newLine();
        out.print("Forest ");
        forestStates.print(out);
        out.print(",");out.newLine();
        out.print("Final ");
        finalStates.print(out);
        out.print(",");out.newLine();
        out.print("Side ");
        side.print(out);
        out.print(",");out.newLine();
        out.print("Up ");
        up.print(out);
        out.print(",");out.newLine();
        out.print("Down ");
        down.print(out);
        out.print(" )");
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer) );
        return writer.toString();
    }
}
