package org.ralsatia.laxquery;

import java.util.Collection;

import org.w3c.dom.Node;

/** Converter of InfoSet nodes and objects. */
public class Converter {
    /**
     * Converts an object into a node. This only works if the object is a node;
     * otherwise an exception is thrown.
     * @param original A node.
     * @return That same node.
     * @exception XPathException if the object is not a node.
     */
    public static Node convertToNode(final Object original) 
    		throws XPathException {
    	// A collection is unwrapped to its first element, recursively, so a nested list of nodes
    	// yields its first node.
    	if (original instanceof Node) {
    		return (Node) original;
    	}
    	if (original instanceof Collection && !((Collection) original).isEmpty()) {
    		return convertToNode(((Collection) original).iterator().next());
    	}
    	throw new XPathException("Cannot convert " + original.getClass()
			 + " to node");
    }

    /**
     * Converts an object into a string. If the object is a node then the
     * node's string value is used; otherwise the object's normal toString()
     * method is used.
     * @param original An object, possibly InfoSet nodes.
     * @return A string.
     */
    public static String convertToString(final Object original) {
    	// null becomes the empty string, so callers comparing strings need no null check.
    	if (original == null) {
    	    return "";
    	}
    	if (original instanceof Node) {
    	    // Text content joins the text of all descendants: <a>x<b>y</b></a> gives "xy".
    	    return ((Node) original).getTextContent();
    	} 
    	if (original instanceof Collection) {
    	    return ((Collection) original).isEmpty() ? ""
    	        : convertToString(((Collection) original).iterator().next());
    	}
    	return original.toString();
    }

    /**
     * Converts an object to a boolean. An object is true if it is a boolean
     * object with a value of true; if it is a non-empty collection; if it
     * is a node; or if it is a string reading "true". Otherwise it is false.
     * @param original An object, possibly InfoSet nodes.
     * @return A boolean.
     */
    public static boolean convertToBoolean(final Object original) {
	if (original == null) {
	    return false;
	}
	if (original instanceof Boolean) {
	    return ((Boolean) original).booleanValue();
	}
	if (original instanceof Node) {
	    return true;
	}
	if (original instanceof Collection) {
	    // Only the size matters: a list holding a single false Boolean is still true.
	    return (((Collection) original).size() > 0);
	}
	if (original instanceof String) {
	    // Boolean.valueOf ignores case, so "TRUE" is true, and any other text, such as "yes" or
	    // "1", is false.
	    return Boolean.valueOf((String) original).booleanValue();
	}		
	return false;
    }
}
