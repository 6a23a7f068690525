/*
 * Combines two tree states under a kind tag, COMP or AND, into one tree state named kind:A:B, for
 * example AND:p:q. The private Enum constructor makes these two constants its only values.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.AbstractEnum;

public class CompositeTreeState extends TreeState {

	public static final Enum COMP = new Enum("COMP");

	public static final Enum AND = new Enum("AND");

	private final Enum kind;

	private final TreeState stateA;

	private final TreeState stateB;

	public CompositeTreeState(Enum kind, TreeState stateA, TreeState stateB) {
		super(kind.toString() + ":" + stateA.toString() + ":"
				+ stateB.toString());
		this.kind = kind;
		this.stateA = stateA;
		this.stateB = stateB;
	}

	public Enum getKind() {
		return kind;
	}

	public TreeState getStateA() {
		return stateA;
	}

	public TreeState getStateB() {
		return stateB;
	}

	/**
	 * The copy is built from the same kind and components and sets no initial or final flags.
	 */
	public State copy() {
		return new CompositeTreeState(kind, stateA, stateB);
	}

	/**
	 * Equality needs the same kind and both components equal in order; the name string is not
	 * compared.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CompositeTreeState) {
			CompositeTreeState ts = (CompositeTreeState) o;
			if (this.kind.equals(ts.kind) && stateA.equals(ts.stateA)
					&& stateB.equals(ts.stateB)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * An <code>Enum</code> Wrapper for composite tree states
	 */
	public static class Enum extends AbstractEnum {

		private Enum(String s) {
			super(s);
		}

	}

}
