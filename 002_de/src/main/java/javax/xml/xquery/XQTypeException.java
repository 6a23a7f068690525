/*
 * Type-mismatch subtype of XQException whose constructors keep none of their arguments.
 */
package javax.xml.xquery;

import javax.xml.namespace.QName;

public class XQTypeException extends XQException {
	/**
	 * XQException() runs implicitly, so the message and cause stay null.
	 */
	public XQTypeException (int vendorCode, QName errorCode, String errorReason, int errorPosition, QName moduleName, QName functionName, XQItemType type, XQItemType actual)
	{

	}

	public XQTypeException (int vendorCode, XQItem errorItem, String errorReason, int errorPosition, QName moduleName, QName functionName, XQItemType type, XQItemType actual)
	{

	}

	public XQTypeException (int vendorCode, XQItem errorItem, String errorReason, int errorPosition, XQItemType type, XQItemType actual)
	{

	}

	/**
	 * Both type getters return null whatever was passed in.
	 */
	public XQItemType getActualType ()
	{
		return null;
	}

	public XQItemType getExpectedType ()
	{
		return null;
	}

}
