/*
 * Node of a regular expression graph: type, content kind and occurrence set how it reads, an atom
 * carries a TreeStateSymbol, and composite nodes list their children in contentModel. Children may
 * be shared or form cycles, so copy, shallowEqual, print and isSelfRecursive each carry lists of
 * seen nodes in order to terminate. The state, isEmpty, first and follow fields are only stored
 * and returned here.
 */
package de.fraunhofer.ipsi.automata;

import de.fraunhofer.ipsi.util.IndentPrinter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Models regular expression of regular grammar
 *
 */
public class RegularExpression{

    public static final int     ITEM_TYPE			     = 1;

    public static final int     CONCATENATION_TYPE       = 2;

    /**
     * Content kinds; print renders NULL as '0', EPSILON as '<e>', ALPHABET as its symbol, and
     * SEQUENCE and CHOICE as parenthesised children.
     */
    public static final int     NULL_CONTENT             = 100;

    public static final int     EPSILON_CONTENT          = 101;

    public static final int     ALPHABET_CONTENT         = 102;

    public static final int     SEQUENCE_CONTENT         = 103;

    public static final int     CHOICE_CONTENT           = 104;

    /**
     * Occurrence kinds; print appends nothing, '?', '*' or '+' for them respectively.
     */
    public static final int     EXACT_OCCURENCE          = 1000;

    public static final int     OPTIONAL_OCCURENCE       = 1001;

    public static final int     ANY_OCCURENCE            = 1002;

    public static final int     ATLEAST_OCCURENCE        = 1003;

    private int                 occurence;

    private int                 type;

    private int                 content;

    private TreeStateSymbol     symbol = null;

    private List                contentModel = new ArrayList();

    /**
     * Printed right after the symbol for ALPHABET_CONTENT nodes.
     */
    private ForestState         state = new ForestState("");

    private boolean             isEmpty = false;

    private States              firstStates = new States();

    private States              followStates = new States();


    /**
     * Atom constructor: always sets type ITEM_TYPE and content ALPHABET_CONTENT.
     */
    public RegularExpression(TreeStateSymbol symbol, int occurence){

        this.symbol  = symbol;
        this.type  = ITEM_TYPE;
        this.content = ALPHABET_CONTENT;
        this.occurence = occurence;
    }


    public RegularExpression(int type, int content, int occurence){

        this.type  = type;
        this.content = content;
        this.occurence = occurence;
    }


    public void setSymbol(TreeStateSymbol symbol){
        this.symbol = symbol;
    }


    public void setOccurence(int occurence){
        this.occurence = occurence;
    }


    public void setContent(int content){
        this.content = content;
    }


    public void setType(int type){
        this.type = type;
    }


    /**
     * Rejects null because later traversals cast and call methods on every child.
     */
    public void addToContentModel(RegularExpression reg) throws java.lang.RuntimeException{

        if (reg == null){
            throw new RuntimeException("RegExpr is null!");
        }

        contentModel.add(reg);
    }


    public int getOccurence(){
        return occurence;
    }


    public int getType(){
        return type;
    }


    public int getContent(){
        return content;
    }


    public TreeStateSymbol getSymbol(){
        return symbol;
    }


    public List getContentModel(){
        return contentModel;
    }


    /**
     * Identity test, since equals is not overridden. Searches the direct children and, below them,
     * only children of CONCATENATION_TYPE.
     */
    public boolean isSelfRecursive(RegularExpression reg){
        return isSelfRecursive(reg, new ArrayList());
    }


    /**
     * visited stops endless descent through cyclic concatenations. Example: A has a concatenation
     * child B whose child is A; A.isSelfRecursive(A) finds B is not A, descends into B, finds A
     * and returns true.
     */
    private boolean isSelfRecursive(RegularExpression reg, List visited){
        visited.add(this);
        boolean result = false;
        for (int i = 0; i < getContentModel().size(); i++){
          if(getContentModel().get(i).equals(reg)) return true;
          if(((RegularExpression)getContentModel().get(i)).getType() == CONCATENATION_TYPE && !visited.contains(getContentModel().get(i))){
            result = ((RegularExpression)getContentModel().get(i)).isSelfRecursive(reg, visited);
            if (result) return true;
          }
        }
        return false;
    }


    /**
     * visited and corresponding are parallel lists, so index j holds an original node and its
     * copy. A child already visited reuses its copy, which keeps shared children and cycles
     * intact; e.g. a node listing itself as a child yields a copy that lists that copy. The symbol
     * is shared, and state, emptiness and first/follow sets are not carried over.
     */
    public RegularExpression copy(List visited, List corresponding){

        visited.add(this);

        RegularExpression copy = new RegularExpression(type, content, occurence);
        corresponding.add(copy);
        copy.setSymbol(symbol);

        boolean flag;
        for (int i=0; i < contentModel.size(); i++){
            flag = false;
            for (int j=0; j < visited.size(); j++){
                if (visited.get(j).equals(contentModel.get(i))){
                    copy.addToContentModel((RegularExpression)corresponding.get(j));
                    flag = true;
                }
            }
            if (!flag){
                copy.addToContentModel(((RegularExpression)contentModel.get(i)).copy(visited, corresponding));
            }
        }

        return copy;
    }


    public boolean shallowEqual(RegularExpression reg){
        return shallowEqual(reg, new ArrayList(), new ArrayList());
    }


    /**
     * Compares structure, not identity: scalar fields, symbols via equals, child counts, then
     * children pairwise in order, so (a|b) and (b|a) count as different.
     */
    private boolean shallowEqual(RegularExpression reg, List left, List right){

        // a pair already under comparison is assumed equal
        for (int j=0; j < left.size(); j++){
            // Without this check a cyclic expression would recurse forever.
            if (left.get(j) == this && right.get(j) == reg){
                return true;
            }
        }
        left.add(this);
        right.add(reg);

        //compare occurrences
        if (occurence != reg.getOccurence()){
            return false;
        }

        //compare types
        if (type != reg.getType()){
            return false;
        }

        //compare content kinds
        if (content != reg.getContent()){
            return false;
        }

        //compare atom symbols
        if ((symbol != null) && !symbol.equals(reg.getSymbol())){
            return false;
        }

        //compare atom symbols
        if ((symbol == null) && (reg.getSymbol() != null)){
            return false;
        }

        //compare equal number of derivation possibilities
        if (contentModel.size() != reg.getContentModel().size()){
            return false;
        }

        // compare subexpressions pairwise
        for (int i=0; i < contentModel.size(); i++){
            RegularExpression r1 = (RegularExpression)contentModel.get(i);
            RegularExpression r2 = (RegularExpression)reg.getContentModel().get(i);
            if (!r1.shallowEqual(r2, left, right)){
                return false;
            }
        }

        return true;
    }


    /**
     * visited is never emptied during one print, so any node reached a second time, by a cycle or
     * by sharing, prints '#' instead of its subtree. Example: a CHOICE of atoms a and b with
     * ANY_OCCURENCE prints '(a|b)*'; SEQUENCE children print with no separator, as '(ab)'.
     */
    public void print(IndentPrinter out, List visited){

        visited.add(this);

        out.indentIncrease();
        // The content kind alone decides the body; type is not consulted when printing.
        switch (content){

            case NULL_CONTENT:
                out.print("0");
                break;
            case EPSILON_CONTENT:
                out.print("<e>");
                break;
            case ALPHABET_CONTENT:
                if (symbol != null){
                    out.print(symbol);
                }
                out.print(state.getContent());
                break;
            case SEQUENCE_CONTENT:
                out.print("(");
                for (int i=0; i < contentModel.size(); i++){
                    if (!visited.contains((RegularExpression)contentModel.get(i))){
                        ((RegularExpression)contentModel.get(i)).print(out, visited);
                    }
                    else{
                        out.print("#");
                    }
                }
                out.print(")");
                break;

            case CHOICE_CONTENT:
                out.print("(");
                for (int i=0; i < contentModel.size(); i++){
                    if (!visited.contains((RegularExpression)contentModel.get(i))){
                        ((RegularExpression)contentModel.get(i)).print(out, visited);
                    }
                    else{
                        out.print("#");
                    }
                    if (i < contentModel.size()-1){
                        out.print("|");
                    }
                }
                out.print(")");
                break;
            default:

        }

        switch (occurence){
            case OPTIONAL_OCCURENCE:
                out.print("?");
                break;
            case ANY_OCCURENCE:
                out.print("*");
                break;
            case ATLEAST_OCCURENCE:
                out.print("+");
                break;
            default:
        }
        out.indentDecrease();
    }

    @Override
    public String toString(){
        StringWriter writer = new StringWriter();
        print(new IndentPrinter(writer), new ArrayList());
        return writer.toString();
    }

    public void setState(ForestState state){
        this.state = state;
    }

    public ForestState getState(){
        return state;
    }

    public void setEmpty(boolean empty){
        isEmpty = empty;
    }

    public boolean isEmpty(){
        return isEmpty;
    }

    public void addFirstState(State state){
        firstStates.addState(state);
    }

    public States getFirstStates(){
        return firstStates;
    }

    public void addFollowState(State state){
        followStates.addState(state);
    }

    public States getFollowStates(){
        return followStates;
    }
}
