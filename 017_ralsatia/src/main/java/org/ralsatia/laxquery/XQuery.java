package org.ralsatia.laxquery;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A class for dealing with a query using the XQuery specification.
 */
public class XQuery{
	private XPath _path;
	private Map _namespaces;
	
	public XQuery(String query, Writer output)
	throws XQueryException{
		DocumentBuilderFactory factory =
			DocumentBuilderFactory.newInstance();
		String prefix;
		String namespace;
		int equals;
		int start;
		int end;
		int semi;
		_namespaces = new HashMap();
		_namespaces.put("fn", Context.fnNamespace);
		while(query.startsWith("declare ")){
			query = query.substring(7).trim();
			if(query.startsWith("namespace")){
				equals = query.indexOf("=");
				start = query.indexOf("\"");
				end = query.indexOf("\"", start+1);
				semi = query.indexOf(";", end);
				if(equals < 0 || start < 0 || end < 0 || semi < 0)
					throw new XQueryException("Malformed namespace declaration in query header");
				prefix = query.substring(10, equals).trim();
				namespace = query.substring(start+1, end);
				_namespaces.put(prefix, namespace);
				query = query.substring(semi+1).trim();
			}else if(query.startsWith("variable")){
				semi = query.indexOf(";");
				query = query.substring(semi+1).trim();
			}
		}query = "<xqResultsRootNS:root xmlns=\"\" xmlns:xqResultsRootNS=\"http://www.dummy.org\"" +
				prefixMaps(_namespaces) + ">{" + query + "}</xqResultsRootNS:root>";
		factory.setNamespaceAware(true);
		Document queryDoc;
		try{
			queryDoc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(query)));
		}catch(SAXException ex){throw new XQueryException("Cannot resolve XQuery", ex);
		}catch(ParserConfigurationException ex){throw new XQueryException("Cannot resolve XQuery", ex);
		}catch(IOException ex){throw new XQueryException("Cannot resolve XQuery", ex);
		}
		_path = new XQueryParser(output).parse(queryDoc.getDocumentElement(),_namespaces);
		if(output != null){
			_path.addStep(new OutputStep(output));
			((ElementXQueryPart)_path.getHead()).setSilent();
		}
	}
	
	private static String prefixMaps(Map namespaces){
		Iterator eachPrefix = namespaces.keySet().iterator();
		String maps = "";
		String prefix;
		while(eachPrefix.hasNext()){
			prefix = (String) eachPrefix.next();
			maps += " xmlns:" + prefix + "=\"" + namespaces.get(prefix) + "\"";
		}return maps;
	}
	
	/**
	 * Resolves the query and returns the child nodes of the result
	 * root element. Used when the query has no output.
	 * @param context The source context.
	 * @return A <code>List</code> of the nodes produced by the query.
	 * @throws XQueryException
	 */
	public List resolve(Context context)
	throws XQueryException{
		try{
			List results = new LinkedList();
			Collection docResult = _path.resolveAbsolute(context);
			List listResult = (List) docResult.iterator().next();
			Element document = (Element) listResult.iterator().next();
			NodeList children = document.getChildNodes();
			for(int index = 0; index < children.getLength(); index++){
				results.add(children.item(index));
			}return results;
		}catch(XPathException ex){throw new XQueryException("Problem in XPath", ex);
		}
	}
	
	/**
	 * Resolves a query whose last step writes output, on a copy of
	 * the parsed path. Nothing is returned.
	 * @param context The source context.
	 * @param output Is not used.
	 * @throws XQueryException
	 */
	public void resolve(Context context, boolean output)
	throws XQueryException{
		try{
			XPath path = new XPath(_path);
			path.resolveAbsolute(context);
		}catch(XPathException ex){throw new XQueryException("Problem in XPath", ex);
		}
	}
}
