/*
 * Resolves a parsed QNameExpr into a QName against the static context. A prefixed name takes its
 * URI from the namespace bindings and fails with PREFIX_NOT_FOUND if the prefix is unbound. An
 * unprefixed name uses the default namespace for its source kind.
 */
package de.fraunhofer.ipsi.xquery.util;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.errors.StaticError;

import javax.xml.namespace.QName;

/**
 * Functions used during parsing, and in later steps of the evaluation. 
 * 
 *
 */
public class UtilityFunctions {

	public static QName expand(QNameExpr qname, PositionInfo pos, StaticContext context, NamespaceEnum source) throws XQueryException {
		QName result=null;
		String prefix = qname.getPrefix();	
		if(qname.getPrefix()!=null) {
			if(!context.namespace.contains(qname.getPrefix())) 
				throw new XQueryException(pos, StaticError.PREFIX_NOT_FOUND);
			String uri = context.namespace.lookup(prefix);
			result = new QName(uri,qname.getLocalPart(),prefix);			
		} else {
			String uri = null;
			if(source==NamespaceEnum.element) {
				uri = context.default_elem_namespace;
				prefix="";
			} else if (source==NamespaceEnum.function) {
				uri = context.default_function_namespace;
				prefix = "fn";
			} else if(source==NamespaceEnum.option) {
				// Declares this prefix on every option lookup, so later prefixed references to it
				// resolve.
				context.namespace.declare("ipsixq","http://ipsi.fraunhofer.de/xq");
				uri = context.default_option_namespace;
				prefix = "ipsixq";
			} 
			// Other source kinds, or a null default URI, give a QName with no namespace.
			if(uri==null)
				result = new QName(qname.getLocalPart());
			else 
				result = new QName(uri,qname.getLocalPart(),prefix);
		}
		return result;
	}
	
}
