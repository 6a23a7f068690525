/*
 * Warning subtype of XQException whose constructors store nothing.
 */
package javax.xml.xquery;

public class XQWarning extends XQException {

	public XQWarning (String warning)
	{

	}

	public XQWarning (String reason, int vendorcode, int position)
	{

	}

	public XQWarning getNextWarning ()
	{
		return null;
	}

	/**
	 * getNextWarning still returns null afterwards.
	 */
	public void setNextWarning (XQWarning warning)
	{

	}

}
