package de.fraunhofer.ipsi.automata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds an NFA from a regular expression by the Berry-Sethi method. Every symbol occurrence
 * becomes its own state, and a transition into a state is labelled with that state's symbol.
 * States are named "Q_" plus a running counter.
 */
public class BerrySethiConstruction {

	/**
	 * Parallel to assign: the state at index i belongs to the symbol at index i. Start and final
	 * states are appended only after all symbol states, so the indices stay aligned.
	 */
	private List states = new ArrayList();

	private List assign = new ArrayList();

	private Alphabet alphabet = new Alphabet();

	private Transitions transitions = new Transitions();

	private States firstStates = new States();

	private State startState;

	private State finalState;

	private int stateCounter = 0;

	private int nextAssigned = 0;

	/**
	 * Constructor.
	 */
	public BerrySethiConstruction(int counter) {
		// Starting from a given counter lets several constructions produce distinct state names.
		this.stateCounter = counter;
	}

	public BerrySethiConstruction() {
		this.stateCounter = 0;
	}

	/**
	 * Remove <i>at least n</i> occurences from a given regular expression, by
	 * replacing the expression <code>e+</code> with <code>ee*</code>.
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private void removeAtLeastOccurences(RegularExpression regExp) {
		if (regExp.getContent() == RegularExpression.SEQUENCE_CONTENT) {
			// The size is re-read on each pass, so an inserted starred copy is visited next. It
			// has ANY_OCCURENCE, so it is not expanded again. Example: sequence (a+, b) becomes
			// (a, a*, b).
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression r1 = (RegularExpression) regExp
						.getContentModel().get(i);
				if (r1.getOccurence() == RegularExpression.ATLEAST_OCCURENCE) {
					RegularExpression r2 = r1.copy(new ArrayList(),
							new ArrayList());
					r1.setOccurence(RegularExpression.EXACT_OCCURENCE);
					r2.setOccurence(RegularExpression.ANY_OCCURENCE);
					regExp.getContentModel().add(i + 1, r2);
				}
			}
		}

		// Runs after the sequence rewrite, so the inserted copies are rewritten as well.
		for (int i = 0; i < regExp.getContentModel().size(); i++) {
			RegularExpression r1 = (RegularExpression) regExp.getContentModel()
					.get(i);
			removeAtLeastOccurences(r1);
		}
		if (regExp.getOccurence() == RegularExpression.ATLEAST_OCCURENCE) {
			// Children are already rewritten at this point, so both copies carry the rewritten
			// subtrees.
			RegularExpression r1 = regExp.copy(new ArrayList(), new ArrayList());
			RegularExpression r2 = regExp.copy(new ArrayList(), new ArrayList());

			r1.setOccurence(RegularExpression.EXACT_OCCURENCE);
			r2.setOccurence(RegularExpression.ANY_OCCURENCE);
			regExp.setType(RegularExpression.CONCATENATION_TYPE);
			regExp.setContent(RegularExpression.SEQUENCE_CONTENT);
			regExp.setOccurence(RegularExpression.EXACT_OCCURENCE);
			regExp.getContentModel().clear();
			regExp.addToContentModel(r1);
			regExp.addToContentModel(r2);

		}
	}

	/**
	 * Extract the states from the symbols of a given regular expression, i.e.
	 * assigns each symbol a state
	 * 
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private void extractStates(RegularExpression regExp) {
		if (regExp.getType() == RegularExpression.ITEM_TYPE) {
			// Preorder walk. A symbol occurring twice gets two separate states.
			states.add(getNewState());
			assign.add(regExp.getSymbol());
		}
		for (int i = 0; i < regExp.getContentModel().size(); i++) {
			RegularExpression r = (RegularExpression) regExp
					.getContentModel().get(i);
			this.extractStates(r);
		}
	}

	/**
	 * Lookup the state that is assigned to a given symbol
	 * 
	 * @param symbol
	 *            The symbol to lookup
	 * @return The assigned state
	 */
	private ForestState lookupAssignedState(TreeStateSymbol symbol) {
		// Returns the state of the first matching entry not yet handed out, or null if the
		// symbol was never extracted.
		for (int i = nextAssigned; i < assign.size(); i++) {
			TreeStateSymbol s = (TreeStateSymbol) assign.get(i);
			if (s.equals(symbol)) {
				nextAssigned = i + 1;
				return (ForestState) this.states.get(i);
			}

		}
		return null;
	}

	/**
	 * Lookup the symbol that is assigned to a given state
	 * 
	 * @param state
	 *            The state to lookup
	 * @return The assigned symbol
	 */
	private TreeStateSymbol lookupAssignedSymbol(ForestState state) {
		// Returns null for states without a symbol, such as the start state.
		for (int i = 0; i < states.size(); i++) {
			ForestState s = (ForestState) this.states.get(i);
			if (s.equals(state)) {
				return (TreeStateSymbol) this.assign.get(i);
			}
		}
		return null;
	}

	/**
	 * Compine the states of the automaton with the states of the (syntax tree
	 * of the) regular expression
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private RegularExpression constructNewExpression(RegularExpression regExp) {
		// Requires extractStates to have run on the same tree. Each symbol leaf starts with itself
		// as its only first state.
		RegularExpression r = new RegularExpression(regExp.getType(), regExp
				.getContent(), regExp.getOccurence());
		if (regExp.getType() == RegularExpression.ITEM_TYPE) {
			r.setState(this.lookupAssignedState(regExp.getSymbol()));
			r.setSymbol(regExp.getSymbol());
			r.addFirstState(r.getState());
		}
		for (int i = 0; i < regExp.getContentModel().size(); i++) {
			RegularExpression temp = (RegularExpression) regExp
					.getContentModel().get(i);
			r.addToContentModel(this
					.constructNewExpression(temp));
		}
		return r;
	}

	/**
	 * Check if a given regular expression can derive the empty word
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private boolean computePossibleEmptyExpressions(RegularExpression regExp) {
		switch (regExp.getContent()) {
		case RegularExpression.CHOICE_CONTENT: {
			boolean empty = false;
			// Every child is visited even after the answer is known, because later steps read the
			// empty flag of every node. An alternative with no children is not empty; a sequence
			// with no children is.
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression temp = (RegularExpression) regExp
						.getContentModel().get(i);
				if (this.computePossibleEmptyExpressions(temp)) {
					empty = true;
				}
			}
			regExp.setEmpty(empty);
			break;
		}
		case RegularExpression.SEQUENCE_CONTENT: {
			boolean empty = true;
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression temp = (RegularExpression) regExp
						.getContentModel().get(i);
				if (!this.computePossibleEmptyExpressions(temp)) {
					empty = false;
				}
			}
			regExp.setEmpty(empty);
			break;
		}
		}
		if ((regExp.getOccurence() == RegularExpression.OPTIONAL_OCCURENCE)
				|| (regExp.getOccurence() == RegularExpression.ANY_OCCURENCE)) {
			// Optional and starred expressions derive the empty word whatever their content.
			regExp.setEmpty(true);
		}
		return regExp.isEmpty();
	}

	/**
	 * Compute the first states of a given regular expression
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private States computeFirstStates(RegularExpression regExp) {
		States result = new States();
		switch (regExp.getContent()) {
		case RegularExpression.CHOICE_CONTENT:
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression temp = (RegularExpression) regExp
						.getContentModel().get(i);
				result = this.computeFirstStates(temp);
				for (Iterator it = result.iterator(); it.hasNext();) {
					State st = (State) it.next();
					regExp.addFirstState(st);
				}
			}
			break;
		case RegularExpression.SEQUENCE_CONTENT:
			// All children are computed first, so every child has its first set, even those after
			// the first non-empty one. computeFollowStates needs them.
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression temp = (RegularExpression) regExp
						.getContentModel().get(i);
				this.computeFirstStates(temp);
			}
			// Collects first states of the children up to and including the first one that cannot
			// derive the empty word.
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression temp = (RegularExpression) regExp
						.getContentModel().get(i);
				result = this.computeFirstStates(temp);
				for (Iterator it = result.iterator(); it.hasNext();) {
					State st = (State) it.next();
					regExp.addFirstState(st);
				}
				if (!temp.isEmpty()) {
					return regExp.getFirstStates();
				}
			}
		}
		return regExp.getFirstStates();
	}

	/**
	 * Compute the follow states of a given regular expression
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private void computeFollowStates(RegularExpression regExp) {
		// e* may repeat, so its first states also follow it
		if (regExp.getOccurence() == RegularExpression.ANY_OCCURENCE) {
			for (Iterator it = regExp.getFirstStates().iterator(); it.hasNext();) {
				State st = (State) it.next();
				regExp.addFollowState(st);
			}
		}
		// Follow sets are pushed top-down, so a node's own set must be complete before its
		// children are processed.
		switch (regExp.getContent()) {
		case RegularExpression.CHOICE_CONTENT: {
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				RegularExpression r = (RegularExpression) regExp
						.getContentModel().get(i);
				for (Iterator it = regExp.getFollowStates().iterator(); it
						.hasNext();) {
					State st = (State) it.next();
					r.addFollowState(st);
				}
				this.computeFollowStates(r);
			}
			break;
		}
		case RegularExpression.SEQUENCE_CONTENT: {
			// Assumes at least one child. The last child inherits the sequence's follow states.
			RegularExpression r1 = (RegularExpression) regExp
					.getContentModel()
					.get(regExp.getContentModel().size() - 1);
			for (Iterator it = regExp.getFollowStates().iterator(); it
					.hasNext();) {
				State st = (State) it.next();
				r1.addFollowState(st);
			}
			// Child i gets the first states of the next child, then of each later child while the
			// ones in between can derive the empty word. If all remaining children can, it also
			// gets the follow states of the last child. Example: in (a, b*, c), a gets follows {b,
			// c}.
			for (int i = 0; i < regExp.getContentModel().size() - 1; i++) {
				r1 = (RegularExpression) regExp.getContentModel().get(i);
				for (int j = i + 1; j < regExp.getContentModel().size(); j++) {
					RegularExpression r2 = (RegularExpression) regExp
							.getContentModel().get(j);
					if (j == i + 1) {
						for (Iterator it1 = r2.getFirstStates().iterator(); it1
								.hasNext();) {
							State st = (State) it1.next();
							r1.addFollowState(st);
						}
					}
					if (!r2.isEmpty())
						break;
					if (r2.isEmpty()
							&& j < regExp.getContentModel().size() - 1) {
						RegularExpression r3 = (RegularExpression) regExp
								.getContentModel().get(j + 1);
						for (Iterator it1 = r3.getFirstStates().iterator(); it1
								.hasNext();) {
							State st = (State) it1.next();
							r1.addFollowState(st);
						}
					}
					if (r2.isEmpty()
							&& j == regExp.getContentModel().size() - 1) {
						for (Iterator it1 = r2.getFollowStates().iterator(); it1
								.hasNext();) {
							State st = (State) it1.next();
							r1.addFollowState(st);
						}
					}
				}
			}
			// Recursion runs only after all siblings' sets are filled, since each child passes its
			// set on to its own children.
			for (int i = 0; i < regExp.getContentModel().size(); i++) {
				r1 = (RegularExpression) regExp.getContentModel().get(i);
				this.computeFollowStates(r1);
			}
			break;
		}

		}
	}

	/**
	 * Compute the final states and transitions of the automaton
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	private void computeFinalsAndTransitions(RegularExpression regExp) {
		if (regExp.getType() == RegularExpression.ITEM_TYPE) {
			for (Iterator it = regExp.getFollowStates().iterator(); it
					.hasNext();) {
				State st = (State) it.next();
				// The end marker in a leaf's follow set means the word may end here, so the leaf's
				// state is final. The marker is not a real destination.
				if (st.equals(finalState)) {
					regExp.getState().setFinal(true);
					regExp.getFollowStates().remove(st);
					// The set was changed, so iteration restarts from the beginning.
					it = regExp.getFollowStates().iterator();
				}
			}

			for (Iterator it = regExp.getFollowStates().iterator(); it
					.hasNext();) {
				State destination = (State) it.next();
				// A transition into a state is labelled with the symbol assigned to that
				// destination.
				transitions.add(new Transition(regExp.getState(),
						this.lookupAssignedSymbol((ForestState) destination),
						destination));
			}
		}
		for (int i = 0; i < regExp.getContentModel().size(); i++) {
			RegularExpression r = (RegularExpression) regExp
					.getContentModel().get(i);
			this.computeFinalsAndTransitions(r);
		}
	}

	/**
	 * Construct a nondeterministic automaton from a given regular expression
	 * with the Berry-Sethi method.
	 * 
	 * @param regExp
	 *            The given regular expression
	 */
	public NFA regularExpressionToNFA(RegularExpression regExp) {
		// Every field is reset so the instance can be reused. stateCounter is not reset, so names
		// keep increasing across calls.
		this.states = new ArrayList();
		this.assign = new ArrayList();
		this.nextAssigned = 0;
		this.transitions = new Transitions();
		this.firstStates = new States();
		this.alphabet = new Alphabet();
		// The end marker "#" is only seeded into follow sets. It is removed from the states before
		// the automaton is returned.
		this.finalState = new ForestState("#");
		this.startState = getNewState();
		this.startState.setInitial(true);
		// The rewriting below mutates the tree, so it works on reg rather than on regExp.
		RegularExpression reg = regExp.copy(new ArrayList(),
				new ArrayList());

		if (reg.getContent() == RegularExpression.EPSILON_CONTENT) {
			// The empty expression yields only a start state that is also final, with no
			// transitions and an empty alphabet.
			this.startState.setFinal(true);
			this.states.add(this.startState);
			States newStates = new States();
			newStates.addAll(this.states);
			NFA nfa = new NFA(this.alphabet, newStates, this.transitions, false);
			return nfa;
		}

		// Order matters: emptiness flags are read by the first-state computation, first states by
		// the follow computation, and follow sets by the transition step.
		this.removeAtLeastOccurences(reg);
		this.extractStates(reg);

		// Appended after extractStates, so symbol states keep the same indices as their symbols in
		// assign.
		this.states.add(this.finalState);
		this.states.add(this.startState);
		reg = this.constructNewExpression(reg);
		this.computePossibleEmptyExpressions(reg);
		this.firstStates = this.computeFirstStates(reg);

		// The start state moves to each first state, labelled with that state's symbol.
		for (Iterator it = this.firstStates.iterator(); it.hasNext();) {
			State st = (State) it.next();
			this.transitions.add(new Transition(this.startState, this
					.lookupAssignedSymbol((ForestState) st), st));
		}
		// Seeding the root's follow set with the marker lets every leaf that can end a word
		// inherit it.
		reg.addFollowState(this.finalState);
		this.computeFollowStates(reg);
		this.computeFinalsAndTransitions(reg);
		this.states.remove(this.finalState);
		// If the whole expression can derive the empty word, the start state also accepts.
		if (reg.isEmpty()) {
			this.startState.setFinal(true);
		}
		// The alphabet holds each assigned symbol once.
		for (int i = 0; i < assign.size(); i++) {
			if (!this.alphabet.contains(this.assign.get(i))) {
				this.alphabet.add(this.assign.get(i));
			}
		}
		States newStates = new States();
		newStates.addAll(this.states);
		NFA nfa = new NFA(this.alphabet, newStates, this.transitions, false);
		return nfa;
	}

	/**
	 * Construct a new state for the automaton
	 * 
	 * @return The new state
	 */
	private State getNewState() {
		// Post-increment: a counter of 0 yields "Q_0" first.
		return new ForestState("Q_" + stateCounter++);
	}

}
