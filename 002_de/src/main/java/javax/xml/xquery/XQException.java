/*
 * Checked exception whose first three constructors pass a message or cause to Exception. The
 * richer constructors store none of their arguments, so every getter returns null or 0.
 */
package javax.xml.xquery;

import javax.xml.namespace.QName;

public class XQException extends Exception {
	public XQException ()
	{
		super();
	}

	public XQException (String s)
	{
		super (s);
	}

	public XQException (Throwable t)
	{
		super (t);
	}

	/**
	 * Exception() runs implicitly, so getMessage gives null here even when reason is set.
	 */
	public XQException (int vendorCode, QName errorCode, String reason, int position, QName moduleName, QName functionName)
	{

	}

	public XQException (int vendorCode, XQItem errorItem, String reason, int position)
	{

	}

	public XQException (int vendorCode, XQItem errorItem, String reason, int position, QName moduleName, QName functionName)
	{

	}

	public QName getErrorCode ()
	{
		return null;
	}

	public XQItem getErrorItem ()
	{
		return null;
	}

	public int getErrorPosition ()
	{
		return 0;
	}

	public QName getFunctionName ()
	{
		return null;
	}

	public QName getModuleName ()
	{
		return null;
	}

	public XQException getNextException ()
	{
		return null;
	}

	public int getVendorCode ()
	{
		return 0;
	}

	/**
	 * Stores nothing; getNextException stays null.
	 */
	public void setNextException (XQException ex)
	{

	}

}
