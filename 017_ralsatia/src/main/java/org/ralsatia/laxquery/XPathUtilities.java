/*
 * Parses a path with the given prefix map and resolves it from root in a fresh Context; errors are
 * printed and rethrown unchecked.
 */
package org.ralsatia.laxquery;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;

public class XPathUtilities{
	public static Collection resolveNodeSet(Node root, String path, Map namespaces){
		try{
			return new XPath(path, namespaces).resolveRelative(root, new Context());
		}catch(XPathException ex){ex.printStackTrace(); throw new RuntimeException("Problem in XPath");}
	}
}
