package org.ralsatia.laxquery;

/**
 * An extension of LengthHolder for the predicates specified in XPath.
 * An XPath statement can have 0, 1, or many predicates, which are
 * used to filter results.
 */
abstract class Predicate
extends LengthHolder implements Decisions{
	private int _count = 0;
	
	// Returns YES for a match, NO for no match, DONTKNOWYET to postpone the decision
	abstract int matches(Object node, int index, Context context)
	throws XPathException;
	
	final int matchesPredicate(Object node, int index, Context context)
	throws XPathException{
		int decision = matches(node, index, context);
		if(decision == YES)_count++;
		return decision;
	}
	
	void reset(){
		_count = 0;
	}
	
	int getLastIndex(){
		return _count-1;
	}
}
