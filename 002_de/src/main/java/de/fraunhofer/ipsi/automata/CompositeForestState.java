/*
 * Pairs two forest states into one state of a product automaton; its name joins the two component
 * names, while equality compares only the components.
 */
package de.fraunhofer.ipsi.automata;

public class CompositeForestState extends ForestState {

	private final ForestState stateA;

	private final ForestState stateB;

	public CompositeForestState(ForestState stateA, ForestState stateB) {
		super(stateA.toString() + stateB.toString());
		this.stateA = stateA;
		this.stateB = stateB;
	}

	public ForestState getStateA() {
		return stateA;
	}

	public ForestState getStateB() {
		return stateB;
	}

	public State copy() {
		// The copy shares the component states and keeps the flags.
		State copy = new CompositeForestState(stateA, stateB);
		copy.setInitial(isInitial());
		copy.setFinal(isFinal());
		return copy;
	}

	/**
	 * Two composites are equal when both components match in order, whatever their initial and
	 * final flags, so (a, b) differs from (b, a).
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CompositeForestState) {
			CompositeForestState ts = (CompositeForestState) o;
			if (stateA.equals(ts.stateA) && stateB.equals(ts.stateB)) {
				result = true;
			}
		}
		return result;
	}

}
