/*
 * Holds a forest grammar made of type symbols, variables (tree states), productions of the form
 * variable -> symbol<expression> and a start expression, and compiles it into an LPA.
 * buildForestAutomaton converts the start expression and each production's expression into an NFA
 * through BerrySethiConstruction. It copies the NFAs' states and transitions into the LPA as
 * forest states and side transitions, then adds up transitions from production NFA final states
 * and down transitions into production NFA initial states. Fresh variable names come from a
 * counter plus an identity suffix, and the start expression must be set before building or
 * printing.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForestGrammar{

    private final Alphabet      alphabet = new Alphabet();
    private final States        variables = new States();
    private final Productions   productions  = new Productions();

    private RegularExpression   startExpression;
    /**
     * Next number used by getNewVariable; each call, including the one inside every
     * buildForestAutomaton run, advances it by one.
     */
    private int                 variableCounter = 0;
    private final String        id;

    public ForestGrammar(){
        id = getId();
    }

    /**
     * Object.toString yields the class name, '@' and the hex identity hash; the substring from '@'
     * keeps only '@' plus the hash, so names made by different grammar instances differ in their
     * suffix.
     */
    private String getId(){
        String result = super.toString();
        result = result.substring(result.indexOf("@"));
        return result;
    }

    public void addSymbol(TypeSymbol symbol){
        alphabet.addSymbol(symbol);
    }

    public Alphabet getAlphabet(){
        return alphabet;
    }

    public void addVariable(String variable){
        variables.addState(new TreeState(variable));
    }

    public States getVariables(){
        return variables;
    }

    public int getCounter(){
        return variableCounter;
    }

    /**
     * Lets callers continue an existing numbering; setting it back to a value already used makes
     * getNewVariable hand out a name it issued before.
     */
    public void setCounter(int counter){
        variableCounter = counter;
    }

    public boolean existsVariableForProduction(Symbol symbol, RegularExpression reg){
        if (getVariableForProduction(symbol, reg) == null){
            return false;
        }
        return true;
    }

    /**
     * Linear scan for a production with an equal symbol and a structurally equal expression
     * (shallowEqual); returns that production's variable, or null when none matches. With several
     * matches, which one wins depends on the HashSet iteration order.
     */
    public TreeState getVariableForProduction(Symbol symbol, RegularExpression reg){
        Production p;
        Iterator productionIterator = productions.iterator();
        while(productionIterator.hasNext()){
            p = (Production)productionIterator.next();
            if (p.getSymbol().equals(symbol)){
                if (reg.shallowEqual(p.getRegularExpression())){
                    return p.getSourceState();
                }
            }
        }
        return null;
    }

    public void setStartExpression(RegularExpression startExpression){
        this.startExpression = startExpression;
    }

    public RegularExpression getStartExpression(){
        return startExpression;
    }

    public Productions getProductions(){
        return productions;
    }

    public void addProduction(TreeState variable, Symbol symbol, RegularExpression regularExpression){
        productions.add(new Production(variable, symbol, regularExpression));
    }

    public String getNewVariable(){
        return new StringBuilder("TS_").append(variableCounter++).append(id).toString();
    }

    public LPA buildForestAutomaton(){

        BerrySethiConstruction construction = new BerrySethiConstruction();
        LPA lpa = new LPA();

        NFA nfa;
        List nfaList = new ArrayList();
        Map productionNfas = new HashMap();

        // add alphabet and variables to LPA
        Symbol    symbol;
        State     st;
        Iterator  symbolIterator = alphabet.iterator();
        while (symbolIterator.hasNext()){
            // The cast assumes every alphabet entry is a TypeSymbol.
            symbol = (TypeSymbol)symbolIterator.next();
            lpa.addSymbol(symbol);
        }
        Iterator variableIterator = variables.iterator();
        while (variableIterator.hasNext()){
            st = (State)variableIterator.next();
            lpa.addTreeState(st);
        }

        // build nfa for start expression and add to lpa
        nfa = construction.regularExpressionToNFA(startExpression);
        // No production names the start expression, so its NFA gets a fresh variable as label;
        // this uses up one counter value per build.
        String variableName = getNewVariable();
        nfa.setLabel(new TreeState(variableName));
        nfaList.add(nfa);

        // add start automaton states
        Iterator startStateIterator = nfa.getStates().iterator();
        while (startStateIterator.hasNext()){
            st = (State)startStateIterator.next();
            lpa.addForestState(st);
            // Only the start automaton's final states become LPA final states; final states of
            // production NFAs feed up transitions instead.
            if (st.isFinal()){
                lpa.addFinalState(st);
            }
        }

        // add start automaton transitions
        Iterator startTransitionIterator = nfa.getTransitions().iterator();
        while (startTransitionIterator.hasNext()){
            Transition transition = (Transition)startTransitionIterator.next();
            lpa.addSideTransition(transition);
        }

        // build nfas for each production
        Production p;
        Iterator productionIterator = productions.iterator();
        while (productionIterator.hasNext()){

            p = (Production)productionIterator.next();
            nfa = construction.regularExpressionToNFA(p.getRegularExpression());
            nfa.setLabel(p.getSourceState());
            nfaList.add(nfa);
            // Kept so the down-transition pass below can find the NFA built for each production.
            productionNfas.put(p, nfa);

            // add nfa states
            Iterator stateIterator = nfa.getStates().iterator();
            while (stateIterator.hasNext()){
                st = (State)stateIterator.next();
                lpa.addForestState(st);
            }

            // add nfa side transitions
            Iterator transitionIterator = nfa.getTransitions().iterator();
            while (transitionIterator.hasNext()){
                Transition transition = (Transition)transitionIterator.next();
                lpa.addSideTransition(transition);
            }

            // add up transitions
            Iterator finalStateIterator = nfa.getFinalStates().iterator();
            while (finalStateIterator.hasNext()){
                st = (State)finalStateIterator.next();
                // Up transition: reaching a final state of this production's NFA under the
                // production's symbol yields the production's variable as the tree state.
                Transition t = new Transition(st, p.getSymbol(), p.getSourceState());
                lpa.addUpTransition(t);
            }

        }

        // Must come before the loop below, which looks NFAs up by label through getAutomaton.
        lpa.setNFAList(nfaList);

        // check connections between nfas and add down transitions
        Iterator sideIterator = lpa.getSideTransitions().iterator();
        while (sideIterator.hasNext()){
            Transition t = (Transition)sideIterator.next();

            // The side transition's symbol text is read as the label of the NFA to run beneath it;
            // getAutomaton returns null when no label matches.
            nfa = lpa.getAutomaton(t.getSymbol().toString());

            Iterator innerProductionIterator = productions.iterator();
            while (innerProductionIterator.hasNext()){
                p = (Production)innerProductionIterator.next();
                // One down transition per production of that NFA's variable and per initial state
                // of that production's own NFA, all leaving the side transition's source state.
                if (p.getSourceState().equals(nfa.getLabel())){
                    NFA target = (NFA)productionNfas.get(p);
                    Iterator initialIterator = target.getInitialStates().iterator();
                    while (initialIterator.hasNext()){
                        st = (State)initialIterator.next();
                        lpa.addDownTransition(new Transition(t.getSourceState(), p.getSymbol(), st));
                    }
                }
            }
        }

        return lpa;
    }

    /**
     * startExpression is printed unconditionally, so it must be set before calling this.
     */
    public void print(IndentPrinter out){
        out.print("\nForest Grammer G = (");out.newLine(); out.indentIncrease();
        alphabet.print(out);
        out.print(",");out.newLine();
        variables.print(out);
        out.print(",");out.newLine();
        startExpression.print(out, new ArrayList());
        out.print(",");out.newLine();
        productions.print(out);
        out.newLine(); out.indentDecrease();
        out.print(")");
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer));
        return writer.toString();
    }
}
