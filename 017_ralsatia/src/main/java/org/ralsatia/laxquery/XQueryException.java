/*
 * Checked error raised when a query cannot be parsed or resolved.
 */
package org.ralsatia.laxquery;

public class XQueryException
extends Exception{
	XQueryException(String message, Exception cause){
		super(message, cause);
	}
	
	XQueryException(String message){
		super(message);
	}
}
