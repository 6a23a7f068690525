package org.ralsatia.laxquery;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** A function predicate, optionally compared with a string literal. */
public class FunctionPredicate extends Predicate {
    /** The name of the function. */
    private QName _name;

    /** 
     * If not null, applies a predicate to this function. It can only be 
     * non-null if _xpathArgument is null.
     */
    private Predicate _predicateArgument;

    /** 
     * If not null, applies an XPath to the matched node for the function. It 
     * can only be non-null if _predicateArgument is null.
     */
    private XPath _xpathArgument;

    /** If not null, the result is compared to a literal value. */
    private String _literal;

    /**
     * Creates a new function predicate. If a name matches a reserved 
     * function without arguments, an exception will be thrown to notify
     * the parser.
     * @param path The XPath code to strip away.
     * @param namespaces The namespaces in use.
     */
    public FunctionPredicate(final String path, final Map namespaces) 
	    	throws InternalMismatchException, XPathException {
	// Names without a namespace that are reserved (text, first, last) raise
	// InternalMismatchException, so the outer parser level tries another predicate.
	_name = Utilities.stripPossibleQName(path, namespaces, this, true);
	checkName(_name);
	Utilities.stripString(path, "(", this);
	// Three argument forms are tried in turn: an XPath, then a predicate, then none. Each fallback
	// removes the length the failed attempt added.
	try {
	    _xpathArgument = Utilities.stripXPath(path, namespaces, this);
	    Utilities.stripString(path, ")", this);
	    _predicateArgument = null;
	} catch (InternalMismatchException notXPath) {
	    try {
	    	// A partly parsed XPath has already added its length, which must be taken back so that
	    	// the predicate parse starts at the right offset.
	    	if (_xpathArgument != null) {
	    	    removeLength(_xpathArgument.getLength());
	    	    _xpathArgument = null;
	    	}
	    	_predicateArgument 
	    	    = Utilities.stripPredicateContent(path.substring(getLength()),
	    	    				     namespaces);
	    	// The predicate was parsed from a substring, so its length has to be added to this
	    	// holder by hand.
	    	addLength(_predicateArgument.getLength());
	    	Utilities.stripString(path, ")", this);
	    } catch (InternalMismatchException noArguments) {
	    	if (_predicateArgument != null) {
	    	    removeLength(_predicateArgument.getLength());
	    	    _predicateArgument = null;
	    	}
	    	_predicateArgument = null;
	    	Utilities.stripString(path, ")", this);
	    }
	}
	
	_literal = null;
	// The "= literal" part is optional; when it does not match, _literal stays null.
	try {
	    Utilities.stripString(path, "=", this);
	    _literal = Utilities.stripStringLiteral(path, this);
	} catch (InternalMismatchException noEquals) {
	    // The literal remains null.
	}
    }

    /**
     * Check that if the function is without a namespace it does not match 
     * one of the reserved functions.
     */
    private void checkName(final QName name) throws InternalMismatchException {
	if (name.getNamespaceURI() == null 
	    || name.getNamespaceURI().equals("")) {
	    if (name.getLocalPart().equals("text")) {
		throw new InternalMismatchException();
	    } else if (name.getLocalPart().equals("first")) {
		throw new InternalMismatchException();
	    } else if (name.getLocalPart().equals("last")) {
		throw new InternalMismatchException();
	    }
	}
    }

    int matches(Object node, int index, Context context) 
    		throws XPathException {
    	Function function = context.getFunction(_name);
    	Object value = null;
    	if (function == null) {
    	    throw new XPathException("No known function of name " + _name);
    	}
    	
    	if (_xpathArgument != null) {
    	    // An XPath argument is resolved from the current node, and the function receives the
    	    // whole result set.
    	    List results 
    		= _xpathArgument.resolve(new NodeHolder(node), context); 
    	    value = function.applyToSet(results);
    	}
    	if (_predicateArgument != null) {
    	    // A predicate argument reaches the function as a Boolean that is true only on YES, so
    	    // DONTKNOWYET counts as false.
    	    Boolean result = new Boolean(_predicateArgument.matches(node, index, context) == Predicate.YES);  
    	    value = function.applyToNode(result);
    	}
    	if ((_xpathArgument == null) && (_predicateArgument == null)) {
    	    value = function.applyToNode(null);
    	}
    
    	// With a literal, the value is compared as a string. A collection is compared through its
    	// first element, as convertToString does.
    	if (_literal != null) {
    	    String result;

    	    result = Converter.convertToString(value);
    	    if (result.equals(_literal)) {
    		return YES;
    	    } else {
    		return NO;
    	    }
    	}
    	// Without a literal, the truth of the value decides, as defined by
    	// Converter.convertToBoolean.
    	if (Converter.convertToBoolean(value)) {
    	    return YES;
    	}
    	return NO;
    }
}
