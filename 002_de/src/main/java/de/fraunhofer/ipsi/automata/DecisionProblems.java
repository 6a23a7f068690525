package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a simple class to test if a Local Forest Automaton A1 is subsumed by (<i>&#8838;</i>) A2.
 */

public class DecisionProblems {

	/**
	 * Holds the NFAs of both LPAs plus every automaton built here. getAutomaton searches this list
	 * by label, so built automata must be added for composite tree states to resolve.
	 */
	private List nfaList = new ArrayList();
	
	/**
	 * Constructor.
	 */
	public DecisionProblems(LPA lpa1, LPA lpa2) {
		nfaList.addAll(lpa1.getNFAList());
		nfaList.addAll(lpa2.getNFAList());
	}
	
	/**
     * Print the collected NFAs.
     */
	private void printNFAList() {
		IndentPrinter out = new IndentPrinter();
		out.print("\n The Automata: \n");
		for (int i = 0; i<nfaList.size();i++) {
			((NFA) nfaList.get(i)).print(out);
			out.print("\n\n");
		}
	}
	
    
    /**
     * Intersect two NFAs.
     * 
     * @param a1 The 1st NFA
     * @param a2 The 2nd NFA
     * 
     * @return The intersection NFA
     */
    private NFA intersect (NFA a1, NFA a2) {
    	
    	// Product construction: one state per pair, final only if both components are final,
    	// initial only if both are initial.
    	NFA intersection = new NFA();
    	intersection.getAlphabet().addAll(a1.getAlphabet().copy());
    	intersection.getAlphabet().addAll(a2.getAlphabet().copy());
    	
    	for (Iterator it = a1.getStates().iterator(); it.hasNext();) {
    		ForestState s1 = (ForestState) it.next();
    		for(Iterator it2 = a2.getStates().iterator(); it2.hasNext();) {
    			ForestState s2 = (ForestState) it2.next();
    			State s = new CompositeForestState (s1, s2);
    			if (s1.isFinal() && s2.isFinal()) {
    				s.setFinal(true);
    			}
    			
    			if (s1.isInitial() && s2.isInitial()) {
    				s.setInitial(true);
    			}
    			intersection.addState(s);
    		}
    	}
    	
    	for (Iterator itt = a1.getTransitions().iterator(); itt.hasNext();) {
			Transition t1 = (Transition) itt.next();
			TypeSymbol label1 = ((TreeStateSymbol)t1.getSymbol()).getTypeSymbol();
			for(Iterator itt2 = a2.getTransitions().iterator(); itt2.hasNext();) {
				Transition t2 = (Transition) itt2.next();
				// For a negated symbol set, the first member whose type label is a super-label of
				// t1's label decides. If it equals t1's symbol, no transition is added; otherwise
				// the transition gets a COMP-labelled symbol. If no member matches, t1's symbol is
				// kept unchanged.
				if (t2.getSymbol() instanceof NotTreeStateSymbol) {
					NotTreeStateSymbol ntss = (NotTreeStateSymbol) t2.getSymbol();
					boolean equalLabels = false;
					for (Iterator it1 = ntss.getSymbols().iterator(); it1.hasNext();) {
						TreeStateSymbol symbol = (TreeStateSymbol) it1.next();
						TypeSymbol label2 = symbol.getTypeSymbol();
						if (label1.isSubLabelOf(label2)) {
							if (!t1.getSymbol().equals(symbol)) {
								// getCompositeState finds the pair among the states added above.
								State source = getCompositeState(intersection,(ForestState)t1.getSourceState(),(ForestState)t2.getSourceState());
								State destination = getCompositeState(intersection,(ForestState)t1.getDestinationState(),(ForestState)t2.getDestinationState());
								Transition t = new Transition(source,new TreeStateSymbol(new CompositeTreeState(CompositeTreeState.COMP, ((TreeStateSymbol)t1.getSymbol()).getState(),symbol.getState()),((TreeStateSymbol)t1.getSymbol()).getTypeSymbol()), destination);
								intersection.getTransitions().add(t);
							}
							equalLabels= true;
							break;
						}
					}
					if (!equalLabels) {
						State source = getCompositeState(intersection,(ForestState)t1.getSourceState(),(ForestState)t2.getSourceState());
						State destination = getCompositeState(intersection,(ForestState)t1.getDestinationState(),(ForestState)t2.getDestinationState());
						intersection.addTransition(new Transition(source,t1.getSymbol(),destination));
					}
				}
				else {
					// Equal symbols keep the symbol. Otherwise a sub-label match gives an
					// AND-labelled symbol, and no match gives no transition.
					if (t1.getSymbol().equals(t2.getSymbol())) {
						State source = getCompositeState(intersection,(ForestState)t1.getSourceState(),(ForestState)t2.getSourceState());
						State destination = getCompositeState(intersection,(ForestState)t1.getDestinationState(),(ForestState)t2.getDestinationState());
						intersection.addTransition(new Transition(source,t1.getSymbol(),destination));
					}
					else {
						TreeStateSymbol symbol = (TreeStateSymbol) t2.getSymbol();
						TypeSymbol label2 = symbol.getTypeSymbol();
						if (label1.isSubLabelOf(label2)) {
							State source = getCompositeState(intersection,(ForestState)t1.getSourceState(),(ForestState)t2.getSourceState());
							State destination = getCompositeState(intersection,(ForestState)t1.getDestinationState(),(ForestState)t2.getDestinationState());
							Transition t = new Transition(source,new TreeStateSymbol(new CompositeTreeState(CompositeTreeState.AND, ((TreeStateSymbol)t1.getSymbol()).getState(),((TreeStateSymbol)t2.getSymbol()).getState()),((TreeStateSymbol)t1.getSymbol()).getTypeSymbol()), destination);
							intersection.getTransitions().add(t);
						}
					}
				}
			}
    	}
    	
    	TreeState label = null;
    	
    	// The label is the tree state under which later emptiness checks find this automaton.
    	if (a2.getLabel() instanceof NotTreeState) {
    		label = new CompositeTreeState (CompositeTreeState.COMP, (TreeState)a1.getLabel(), ((NotTreeState)a2.getLabel()).getState());
    	}
    	else {
    		label = new CompositeTreeState (CompositeTreeState.AND, (TreeState)a1.getLabel(), (TreeState)a2.getLabel());
    	}
    	
    	intersection.setLabel(label);

    	return intersection;
    }
    
    /**
     * Search if a final state is reachable from a given state.
     * @param q The given state.
     * @param nfa The given nfa.
     * @param visited The set of visited states.
     * @param reached The set of states that lead to a final state.
     * @param visitedAutomata A set of automata that is already search if they contain final states.
     * @param emptyAutomata A set of automata that do not contain final states.
     * @return <code>true</code> if a final state is reachable from the given state.
     */
	private boolean checkReachable(State q, NFA nfa, States visited, States reached, States visitedAutomata, States emptyAutomata) {
        // Depth-first search. A visited state not in reached gives false, including states still
        // on the current path, so cycles end there. reached is shared across calls, so a later hit
        // returns true at once.
        boolean result = false;
        
        if (visited.contains(q)) {

            if (reached.contains(q)) {
                result = true;

            }
            else {
                result = false;
            }
        }
        else {
            if (nfa.getFinalStates().contains(q)) {
                result = true;
                reached.addState(q);
            }
            else {
                visited.addState(q);
                Transitions sides = nfa.getTransitions().
                    getAllTransitionsWithSource(q);
                for (Iterator itt = sides.iterator(); itt.hasNext();) {
                    Transition side = (Transition) itt.next();
                    // A transition is followed only when the automaton of its tree state can
                    // accept something.
                    boolean empty = checkIfEmptyAutomaton(((TreeStateSymbol)side.getSymbol()).getState(), visitedAutomata, emptyAutomata);
                    if (!empty) {
                    	if (checkReachable(side.getDestinationState(), nfa, visited, reached, visitedAutomata, emptyAutomata)) {
                    		result = true;
                    		reached.addState(q);
                    		break;
                    	}
                    }
                }
                
            }
        }
        return result;
    }
	
	/**
	 * Check if a local forest automaton is subsumed by an other.
	 * 
	 * @param a1 The first local forest automaton
	 * @param a2 The second local forest automaton
	 * @return <code>true</code> if A<sub>1</sub> <i>&#8838;</i> A<sub>2</sub>
	 */
    public boolean isSubsumed (NFA a1,  NFA a2) {
    	
    	boolean result = false;
    	// A1 is subsumed by A2 exactly when A1 intersected with the complement of A2 accepts
    	// nothing.
    	NFA a2Comp = a2.buildComplement();
    	NFA a = intersect(a1, a2Comp);
    	nfaList.add(a2Comp);
    	nfaList.add(a);
    	States visitedAutomata = new States();
    	States emptyAutomata = new States();
    	// Marked visited and empty before the search, so a transition that refers back to this
    	// automaton counts as empty during it.
    	visitedAutomata.addState(a.getLabel());
    	emptyAutomata.addState(a.getLabel());
    	States reached = new States();
    	for (Iterator it = a.getInitialStates().iterator(); it.hasNext();) {
            State q = (State) it.next();
            checkReachable(q, a, new States(), reached, visitedAutomata, emptyAutomata);
        }
    	if (reached.size()== 0) {
    		result = true;
    	}
    	else {
    		// Some initial state reaches a final state, so the automaton is not empty.
    		emptyAutomata.remove(a.getLabel());
    		result = false;
    	}
    	return result;
    }
    
    /**
     * Check if a tree state defines an empty automaton, i.e.
     * it's automaton can not accept any forest.
     * @param p The tree state.
     * @param visitedAutomata A set of automata that is already search if they contain final states.
     * @param emptyAutomata A set of automata that do not contain final states.
     * @return <code>true</code> if it defines an empty automaton.
     */
    private boolean checkIfEmptyAutomaton(TreeState p, States visitedAutomata, States emptyAutomata) {
    	boolean result;
    	// Results are memoized by label: visitedAutomata holds checked labels, and emptyAutomata
    	// holds those found empty.
    	if (visitedAutomata.contains(p)) {
    		if (emptyAutomata.contains(p)) {
    			result = true;
    		}
    		else {
    			result = false;
    		}
    	}
    	else {
    		
    		NFA a = null;
    		
    		// COMP is checked as A minus B, via intersection with B's complement. It is treated as
    		// empty while being searched.
    		if (p instanceof CompositeTreeState
                    && ((CompositeTreeState)p).getKind() == CompositeTreeState.COMP) {
    			
    			CompositeTreeState cts = (CompositeTreeState) p;
    			NFA a1 = getAutomaton(cts.getStateA());
    			NFA a2 = getAutomaton(cts.getStateB());
    			NFA a2Comp = a2.buildComplement();
    			a = intersect(a1, a2Comp);
    			
    			nfaList.add(a2Comp);
    			nfaList.add(a);
    			visitedAutomata.addState(a.getLabel());
    			emptyAutomata.addState(a.getLabel());
    			States reached = new States();
    			for (Iterator it = a.getInitialStates().iterator(); it.hasNext();) {
    				State q = (State) it.next();
    				checkReachable(q, a, new States(), reached, visitedAutomata, emptyAutomata);
    			}
    			if (reached.size()== 0) {
    				result = true;
    			}
    			else {
    				emptyAutomata.remove(a.getLabel());
    				result = false;
    			}
    			return result;
    		}
    			
    		else if (p instanceof CompositeTreeState
                    && ((CompositeTreeState)p).getKind() == CompositeTreeState.AND) {
    			
    			// AND is the product of both automata.
    			CompositeTreeState cts = (CompositeTreeState) p;
    			NFA a1 = getAutomaton(cts.getStateA());
    			NFA a2 = getAutomaton(cts.getStateB());
    			a = intersect(a1, a2);
    		}
    		else {
    			a = getAutomaton(p);
    		}
    		nfaList.add(a);
    		States reached = new States();
    		// Marked visited but not empty before the search, so a recursive reference counts as
    		// non-empty during it.
    		visitedAutomata.addState(a.getLabel());
    		for (Iterator it = a.getInitialStates().iterator(); it.hasNext();) {
    			State q = (State) it.next();
    			checkReachable(q, a, new States(), reached, visitedAutomata, emptyAutomata);
    		}
    		if (reached.size()== 0) {
    			result = true;
    			emptyAutomata.addState(a.getLabel());
    		}
    		else {
    			result = false;
    		}
    	}

		return result;
    }
    
    /**
     * Get the automaton that belongs to a tree state.
     * @param treeState The tree state.
     * @return The automaton.
     */
    private NFA getAutomaton(TreeState treeState) {
    	// Returns the first automaton with an equal label, or null.
    	for (int i = 0; i< nfaList.size();i++) {
    		if (((NFA)nfaList.get(i)).getLabel().equals(treeState)) {
    			return (NFA)nfaList.get(i);
    		}
    	}
    	return null;
    }
    
    /**
     * Get a composite forest state from a nfa.
     * @param nfa The nfa.
     * @param a The first composed state.
     * @param b The second composed state.
     * @return The composite forest state.
     */
    private CompositeForestState getCompositeState(NFA nfa, ForestState a, ForestState b) {
    	// Linear search comparing components. Returns null if no state holds the pair.
    	CompositeForestState result = null;
    	for (Iterator it = nfa.getStates().iterator();it.hasNext();) {
			State st = (State) it.next();
			if (st instanceof CompositeForestState) {
				CompositeForestState cfs = (CompositeForestState) st;
				if (cfs.getStateA().equals(a) && cfs.getStateB().equals(b)) {
					result = cfs;
					break;
				}
			}
		}
    	return result;
    }

}
