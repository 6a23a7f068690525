package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.QueryResult;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Result of a query: the report document built by the connection, returned as XML text.
 */
public class XQIQueryResult implements QueryResult {

	private final Document doc;

	public XQIQueryResult(Document doc)
	{
		this.doc = doc;
	}

	/**
	 * Serialises the report; the CDATA sections are kept as they are.
	 * @see QueryResult#getRawString()
	 */
	public String getRawString()
	{
		StringWriter writer = new StringWriter();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(writer));
		}
		catch (TransformerException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		return writer.toString();
	}
}
