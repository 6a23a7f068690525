/*
 * Tests subsumption between forest automata built from tiny grammars of empty-content labels. Each
 * helper turns its grammar into an LPA, and subsumed asks DecisionProblems whether the first
 * automaton's language lies within the second's. Labels form a chain in which number is a
 * sub-label of item, so the cases cover occurrence, the label hierarchy and repeated symbols.
 */
package de.fraunhofer.ipsi.automata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DecisionProblemsTest {

    /** A type label whose only sub-label relation is "child is a sub-label of parent". */
    private static class Label implements TypeSymbol {
        private final String name;
        private final Label parent;

        Label(String name, Label parent) {
            this.name = name;
            this.parent = parent;
        }

        /**
         * Walks up the parent chain: NUMBER.isSubLabelOf(ITEM) fails the identity check, then
         * ITEM.isSubLabelOf(ITEM) returns true; ITEM.isSubLabelOf(NUMBER) reaches a null parent
         * and returns false.
         */
        public boolean isSubLabelOf(TypeSymbol symbol) {
            return symbol == this || (parent != null && parent.isSubLabelOf(symbol));
        }

        public String toString() {
            return name;
        }
    }

    private static final Label ITEM = new Label("item", null);
    private static final Label NUMBER = new Label("number", ITEM);

    /** Grammar "label<empty>" with the given occurrence at the top. */
    private static LPA grammar(Label label, int occurence) {
        ForestGrammar f = new ForestGrammar();
        f.addSymbol(label);
        // The state's content variable is registered with the grammar, and the production gives
        // the label empty content occurring exactly once.
        TreeState state = new TreeState(f.getNewVariable());
        f.addVariable(state.getContent());
        f.addProduction(state, label, new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE));
        // The occurrence applies only to the start expression, so occurence controls how many
        // label trees the top-level forest may hold.
        f.setStartExpression(new RegularExpression(new TreeStateSymbol(state, label), occurence));
        return f.buildForestAutomaton();
    }

    /** Grammar of the sequence of the given labels, a repeated label being one symbol. */
    private static LPA sequence(Label... labels) {
        ForestGrammar f = new ForestGrammar();
        RegularExpression sequence = new RegularExpression(RegularExpression.CONCATENATION_TYPE, RegularExpression.SEQUENCE_CONTENT, RegularExpression.EXACT_OCCURENCE);
        Map<Label, TreeStateSymbol> symbols = new HashMap<Label, TreeStateSymbol>();
        for (Label label : labels) {
            // Symbols are shared per label: a label seen again reuses its TreeStateSymbol from the
            // map instead of adding a second state, yet still gets its own place in the
            // concatenation.
            if (!symbols.containsKey(label)) {
                f.addSymbol(label);
                TreeState state = new TreeState(f.getNewVariable());
                f.addVariable(state.getContent());
                f.addProduction(state, label, new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE));
                symbols.put(label, new TreeStateSymbol(state, label));
            }
            sequence.addToContentModel(new RegularExpression(symbols.get(label), RegularExpression.EXACT_OCCURENCE));
        }
        f.setStartExpression(sequence);
        return f.buildForestAutomaton();
    }

    private static boolean subsumed(LPA a, LPA b) {
        // Compares the first NFA of each LPA, with a passed as the candidate that b must subsume.
        return new DecisionProblems(a, b).isSubsumed((NFA) a.getNFAList().get(0), (NFA) b.getNFAList().get(0));
    }

    @Test
    public void subsumptionFollowsOccurrenceAndLabels() {
        assertTrue(subsumed(grammar(NUMBER, RegularExpression.EXACT_OCCURENCE), grammar(NUMBER, RegularExpression.ANY_OCCURENCE)));
        assertFalse(subsumed(grammar(NUMBER, RegularExpression.ANY_OCCURENCE), grammar(NUMBER, RegularExpression.EXACT_OCCURENCE)));
        // number+ lies within item* because every number is an item through isSubLabelOf; with the
        // labels swapped the next check fails, since ITEM has no parent.
        assertTrue(subsumed(grammar(NUMBER, RegularExpression.ATLEAST_OCCURENCE), grammar(ITEM, RegularExpression.ANY_OCCURENCE)));
        assertFalse(subsumed(grammar(ITEM, RegularExpression.EXACT_OCCURENCE), grammar(NUMBER, RegularExpression.ANY_OCCURENCE)));
    }

    @Test
    public void repeatedSymbolKeepsItsPlace() {
        // (number, item, number) holds no lone number
        assertFalse(subsumed(sequence(NUMBER), sequence(NUMBER, ITEM, NUMBER)));
        // A sequence is subsumed by itself, showing that the shared symbol for the two numbers
        // does not merge their positions.
        assertTrue(subsumed(sequence(NUMBER, ITEM, NUMBER), sequence(NUMBER, ITEM, NUMBER)));
    }
}
