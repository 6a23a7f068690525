package de.fraunhofer.ipsi.ipsixq.parser;

import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/**
 * Stützklasse, um eine <code>PositionInfo</code> aus <code>Token</code>s zu
 * erzeugen.
 *
 */
public class PositionInfoToken extends PositionInfoImpl{
    /**
     * Konstruktur mit 2 <code>Token</code>s.
     * @param start  <code>Token</code> des Anfangs des Astenschnittes.
     * @param end    <code>Token</code> des Endes des Astenschnittes.
     */
    public PositionInfoToken(Token start, Token end){
        // The superclass takes column before line for each end, so swapping the argument order
        // would silently mix up rows and columns. Only the start token's begin and the end token's
        // end are read.
        super(start.beginColumn,
              start.beginLine,
              end.endColumn,
              end.endLine);
    }
    /**
     * Konstruktur mit <code>PositionInfo</code> als Anfang und <code>Token</code> als Ende.
     * @param start  Anfang des Astenschnittes als <code>PositionInfo</code>.
     * @param end    <code>Token</code> des Endes des Astenschnittes.
     */
    public PositionInfoToken(PositionInfo start, Token end){
        // The span starts where the start position begins and ends where the end token ends; both
        // arguments must be non-null.
        super(start.getBeginColumn(),
              start.getBeginLine(),
              end.endColumn,
              end.endLine);
    }
    /**
     * Konstruktur mit <code>Token</code> als Anfang und 
     * <code>PositionInfo</code> als Ende.
     * @param start  <code>Token</code> des Anfangs des Astenschnittes.
     * @param end    Ende des Astenschnittes als <code>PositionInfo</code>.
     */
    public PositionInfoToken(Token start, PositionInfo end){
        // Mirrors the previous constructor: the token supplies the start and the position supplies
        // the end.
        super(start.beginColumn,
              start.beginLine,
              end.getEndColumn(),
              end.getEndLine());
    }
    /**
     * Konstruktur mit 2 <code>PositionInfo</code>s.
     * @param start  Anfang des Astenschnittes als <code>PositionInfo</code>.
     * @param end    Ende des Astenschnittes als <code>PositionInfo</code>.
     */
    public PositionInfoToken(PositionInfo start, PositionInfo end){
        super(start, end);
    }
}
