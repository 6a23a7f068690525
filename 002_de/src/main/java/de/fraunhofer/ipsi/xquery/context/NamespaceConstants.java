package de.fraunhofer.ipsi.xquery.context;

import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnyURI;

/**
 * The namespace URIs known to the processor.
 */
public interface NamespaceConstants {

	public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	public static final String XS_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String FN_NS = "http://www.w3.org/2004/07/xpath-functions";
	public static final String XDT_NS = "http://www.w3.org/2004/07/xpath-datatypes";
	public static final String LOCAL_NS = "http://www.w3.org/2004/07/xquery-local-functions";
	public static final String OP_NS = "http://www.w3.org/2004/07/xpath-operators";
	/**
	 * Namespace of the formal semantics: operators and the fresh variables of the core.
	 */
	public static final String FS_NS = "http://www.w3.org/TR/xquery-semantics";

	public static final XS_AnyURI FS = Init.uri(FS_NS);

	/**
	 * Builds the URI constants; the constructor of XS_AnyURI throws a checked exception.
	 */
	static class Init {
		static XS_AnyURI uri(String s) {
			try {
				return new XS_AnyURI(s);
			} catch (XPathDTException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}
}
