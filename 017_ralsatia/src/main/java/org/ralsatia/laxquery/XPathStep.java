/*
 * Base for one path step: a subclass's resolve produces candidate nodes and passes each through
 * apply, which runs the step's predicates in order and then hands survivors to the next path or
 * returns them. Predicates may postpone a node; resolveAll resolves, then retries postponed nodes,
 * then resets predicate counters, so this per-step state holds only within one resolveAll call.
 */
package org.ralsatia.laxquery;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

abstract class XPathStep
extends LengthHolder{
	private List _predicates;
	/**
	 * Nodes a predicate could not decide yet, each with its index and the predicate to resume at.
	 */
	private List _postponed;
	
	XPathStep(){
		_predicates = new LinkedList();
		_postponed = new LinkedList();
	}
	
	public void addPredicate(Predicate predicate){
		_predicates.add(predicate);
		addLength(predicate.getLength());
	}	
	
	protected List apply(Object child, int index, XPath nextTest, Context context)
	throws XPathException{
		return apply(child, index, 0, nextTest, context);
	}
	
	// A postponed node resumes at the predicate that postponed it, with the index it had there.
	private List apply(Object child, int index, int first, XPath nextTest, Context context)
	throws XPathException{
		ListIterator eachPredicate = _predicates.listIterator(first);
		Predicate predicate;
		while(eachPredicate.hasNext()){
			predicate = (Predicate) eachPredicate.next();
			switch(predicate.matchesPredicate(child, index, context)){
			case Decisions.NO: return XPath._empty;
			// previousIndex is the position of the predicate just returned by next, so the retry
			// restarts at that same predicate.
			case Decisions.DONTKNOWYET: _postponed.add(new ChildNode(child, index, eachPredicate.previousIndex()));
			return XPath._empty;
			// After a YES the index becomes the node's position among those that passed this
			// predicate: if nodes 0 to 4 reach it and only 1 and 3 pass, node 3 moves on with
			// index 1.
			default: index = predicate.getLastIndex();
			}
		}
		return apply(child, nextTest, context);
	}
	
	private List apply(Object found, XPath nextTest, Context context)
	throws XPathException{
		return apply(new NodeHolder(found), nextTest, context);
	}
	
	private List apply(NodeHolder found, XPath nextTest, Context context)
	throws XPathException{
		// With no further path the node itself is the result; otherwise the rest of the path is
		// resolved from it.
		if(nextTest == null)return Collections.singletonList(found.getNode());
		else return nextTest.resolve(found, context);
	}
	
	protected List finish(List postponed, XPath nextTest, Context context)
	throws XPathException{
		List results = new LinkedList();
		Iterator eachPredicate = _predicates.iterator();
		Predicate predicate;
		
		// Retries can postpone nodes again; those land in a fresh _postponed list and are retried
		// in the next round, until a round postpones nothing.
		while(postponed.size() > 0){
			Iterator eachNode = postponed.iterator();
			_postponed = new LinkedList();
			while(eachNode.hasNext()){
				ChildNode node = (ChildNode) eachNode.next();
				results.addAll(apply(node.getNode(), node.getPosition(), node.getPredicate(), nextTest, context));
			}
			postponed = _postponed;
		}
		// Counters are reset only after all rounds, so positions keep counting across retries
		// within one resolution.
		while(eachPredicate.hasNext()){
			predicate = (Predicate) eachPredicate.next();
			predicate.reset();
		}
		return results;
	}
	
	final List resolveAll(NodeHolder previous, XPath nextTest, Context context)
	throws XPathException{
		// Copied because apply may return the shared empty list or an immutable singleton, which
		// addAll must not modify.
		List results = new LinkedList(resolve(previous, nextTest, context));
		results.addAll(finish(_postponed, nextTest, context));
		_postponed.clear();
		return results;
	}
	
	protected abstract List resolve(NodeHolder previous, XPath nextTest, Context context)
	throws XPathException;
}
