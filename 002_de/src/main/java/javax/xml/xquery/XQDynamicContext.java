/*
 * Declares a contract for attaching values to QName keys: Java primitives, strings, decimals,
 * times, URIs, DOM nodes, items and sequences. It also covers one unnamed context item and a
 * get/set pair for an implicit time zone. Every bind method may signal a value that does not fit
 * with XQTypeException.
 */
package javax.xml.xquery;

import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;

import java.math.BigDecimal;
import java.net.URI;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

public interface XQDynamicContext
{
	/**
	 * Takes boxed Byte[] rather than byte[], so single elements of the array can be null.
	 */
	public void	bindBase64Binary(QName q, Byte[] b) throws XQTypeException;
	public void	bindBoolean(QName q, boolean b) throws XQTypeException;
	public void	bindByte(QName q, byte b) throws XQTypeException;
	public void	bindContextItem(XQItem c) throws XQTypeException;
	public void	bindDecimal(QName q, BigDecimal b) throws XQTypeException;
	public void	bindDouble(QName q, double d) throws XQTypeException;
	public void	bindFloat(QName q, float f) throws XQTypeException;
	public void	bindHexBinary(QName q, Byte[] b) throws XQTypeException;
	public void	bindInt(QName q, int i) throws XQTypeException;
	public void	bindItem(QName q, XQItem i) throws XQTypeException;
	/**
	 * The string is a lexical form; the separate XQItemType says which type it is meant to have.
	 */
	public void	bindLexicalValue(QName q, String s, XQItemType i) throws XQTypeException;
	public void	bindLong(QName q, long l) throws XQTypeException;
	public void	bindNode(QName q, Node n) throws XQTypeException;
	public void	bindNotation(QName q, String s) throws XQTypeException;
	public void	bindSequence(QName q, XQSequence s) throws XQTypeException;
	public void	bindString(QName q, String s) throws XQTypeException;
	public void	bindTime(QName q, Time t) throws XQTypeException;
	public void	bindTimestamp(QName q, Timestamp t) throws XQTypeException;
	/**
	 * Also declares XPathDTException from the xpathDatatypes library.
	 */
	public void	bindURI(QName q, URI u) throws XQTypeException, XPathDTException;
	public TimeZone getImplicitTimeZone();
	public void setImplicitTimeZone(TimeZone t);
}
