package org.ralsatia.laxquery;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An XPath consists of subclasses of XPathStep and XPathPredicate.
 * XPath statements can consist of 0, 1, or many 'XPath steps',
 * which simply represent a single unit of an XPath search. Each
 * step is separated by a forward slash ( / ) and may include 0, 1,
 * or many predicates to conditionally filter the results of the XPath
 * statement.
 */
public class XPath{
	static final List _empty = new LinkedList();
	private XPathStep _head;
	private XPath _tail;
	
	public XPath(String path, Map namespaces)
	throws XPathException{
		try{initialise(path, namespaces, true);
		}catch(InternalMismatchException ex){
			throw new XPathException("Malformed XPath at: "+path);
		}
	}
	
	XPath(String path, Map namespaces, boolean useFullString)
	throws XPathException, InternalMismatchException{
		initialise(path, namespaces, useFullString);
	}
	
	XPath(XPathStep head){
		_head = head;
		_tail = null;
	}
	
	XPath(XPath copyFrom){
		_head = copyFrom._head;
		if(copyFrom._tail != null)
			_tail = new XPath(copyFrom._tail);
		else _tail = null;
	}
	
	void addStep(XPathStep step){
		append(new XPath(step));
	}
	
	void append(XPath path){
		getLastPart()._tail = path;
	}
	
	XPathStep getHead(){
		return _head;
	}
	
	private XPath getLastPart(){
		if(_tail == null)return this;
		else return _tail.getLastPart();
	}
	
	int getLength(){
		if(_tail != null)return _head.getLength()+_tail.getLength();
		else return _head.getLength();
	}
	
	XPath getTail(){
		return _tail;
	}
	
	private void initialise(String path, Map namespaces, boolean useFullString)
	throws XPathException, InternalMismatchException{
		_head = Utilities.stripHead(path, namespaces);
		if(_head.getLength() < path.length()){
			try{
				_tail = new XPath(path.substring(_head.getLength()), namespaces, useFullString);
			}catch(InternalMismatchException ex){
				if(useFullString)throw new XPathException("Malformed XPath at: " + path);
				else _tail = null;
			}
		}else _tail = null;
	}
	
	public List resolveRelative(Object node)
	throws XPathException{
		return resolveRelative(node, new Context());
	}
	
	public List resolveAbsolute(Context context)
	throws XPathException{
		return resolve(new NodeHolder(null), context);
	}
	
	public List resolveRelative(Object node, Context context)
	throws XPathException{
		return resolve(new NodeHolder(node), context);
	}
	
	List resolve(NodeHolder previous, Context context)
	throws XPathException{
		return _head.resolveAll(previous, _tail, context);
	}
	
	public String toString(){
		if(_tail != null)return _head.toString()+", "+_tail.toString();
		else return _head.toString();
	}
}
