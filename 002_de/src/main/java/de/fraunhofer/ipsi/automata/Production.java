/*
 * Immutable rule that pairs a source variable, a symbol and a regular expression; ForestGrammar
 * turns each one into an NFA labelled with the variable, plus up transitions under the symbol.
 * equals is not overridden, so two rules with equal parts stay separate entries in Productions.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Models a single production rule of regular grammar
 *
 */
public class Production{

    private final Symbol            symbol;
    private final TreeState         source;
    private final RegularExpression regularExpression;

    public Production(TreeState source, Symbol symbol, RegularExpression regularExpression){
        this.source = source;
        this.symbol = symbol;
        this.regularExpression = regularExpression;
    }

    public Symbol getSymbol(){
        return symbol;
    }

    public RegularExpression getRegularExpression(){
        return regularExpression;
    }

    public TreeState getSourceState(){
        return source;
    }

    /**
     * Prints as 'variable -> symbol<expression>', e.g. 'X -> a<(bc)*>', giving the expression a
     * fresh visited list.
     */
    public void print(IndentPrinter out){
        out.print(source.getContent() + " -> " + symbol.toString() + "<");
        regularExpression.print(out, new ArrayList());
        out.print(">");
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer));
        return writer.toString();
    }
}
