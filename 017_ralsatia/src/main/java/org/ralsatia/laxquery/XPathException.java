/*
 * Checked error for malformed paths and for failures while resolving them.
 */
package org.ralsatia.laxquery;

public class XPathException
extends Exception{
	XPathException(String message, Throwable cause){
		super(message, cause);
	}
	
	XPathException(String message){
		super(message);
	}
}
