/*
 * Holds a possibly wildcarded name as URI, prefix and local part. At construction the name is
 * classified into one of four kinds: exact, any name, any namespace or any local name. The kind
 * drives the three isAny checks and the wildcard-aware equals. getQName builds a
 * javax.xml.namespace.QName once and caches it.
 */
package de.fraunhofer.ipsi.xquery.util;

import javax.xml.namespace.QName;

/**
 * Wrapper for QName class.
 * Can accept inputs of the format:
 * (URI,Prefix,Name)
 * (URI,Name:any,Namespace:any)
 * (URI,Prefix,*,localPart,*)
 * (PrefixName)
 *
 */
public class QNameExpr {

	private static final int DEFAULT=0;
	private static final int ANY=1;
	private static final int ANYNS=2;
	private static final int ANYLOCAL=3;
	
	private final String uri;
	private final String prefix;
	private final String localPart;
	private final int kind;
	private QName qname = null;
	
	public QNameExpr(String uri, String prefix, String localPart) {
		this.uri = uri;
		this.prefix = prefix;
		this.localPart = localPart;
	
		// A "*" prefix means any namespace, a "*" local part alone means any local name, and both
		// together mean any name; localPart must be non-null.
		if(prefix!=null && prefix.equals("*")) {
			if(localPart.equals("*"))
				kind=ANY;
			else
				kind=ANYNS;
			
		} else {
			if(localPart.equals("*"))
				kind=ANYLOCAL;
			else 
				kind=DEFAULT;
		}
	}
		
	public QNameExpr(String uri, String s) {
		this.uri = uri;
		// Splits at the first colon, so "a:b" gives prefix "a" and local "b", while "b" leaves the
		// prefix null.
		int index = s.indexOf(":");
		if(index!=-1) {
			this.prefix = s.substring(0,index);
			this.localPart = s.substring(index+1);
		} else {
			this.prefix = null;
			this.localPart = s;
		}
	
		// Unlike the three-argument constructor, a bare "*" becomes ANY here, while "p:*" becomes
		// ANYLOCAL.
		if(localPart.toString().equals("*")) {
			if(prefix==null)
				kind=ANY;
			else //prefix:*
				kind=ANYLOCAL;
		} else if(prefix!=null && prefix.toString().equals("*")) { //*:localname
				if(localPart.toString().equals("*"))
					kind=ANY;	
				else
					kind=ANYNS;
		} else {
			kind=DEFAULT;
		}
	}
	
	public String getNamespaceURI() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getLocalPart() {
		return localPart;
	}

	public QName getQName() {
		if(qname==null) {
			// All fields read here are final, so the cached QName never goes stale.
			if(uri==null && prefix==null)
				qname = new QName(localPart);
			else if(uri!=null && prefix==null)
				qname = new QName(uri,localPart);
			else 
				qname = new QName(uri,localPart,prefix);
		}
		return qname;
	}

	
	public boolean isAny() {
		if(kind==ANY)
			return true;
		else 
			return false;
	}

	public boolean isAnyNamespace() {
		if(kind==ANYNS)
			return true;
		else 
			return false;
	}

	public boolean isAnyLocalName() {
		if(kind==ANYLOCAL)
			return true;
		else 
			return false;
	}

	@Override
	public boolean equals(Object o) {
		boolean result=false;
		if(o instanceof QNameExpr) {
			QNameExpr qo = (QNameExpr)o;
			// ANY on either side matches. Otherwise the local parts must agree, or one side is
			// ANYLOCAL. Then both prefixes must be null, or both present and either equal or one
			// side ANYNS. The URI is never compared.
			if(qo.kind==ANY || kind==ANY) {
				result=true;
			} else if(qo.kind==ANYLOCAL || kind==ANYLOCAL || qo.localPart.equals(localPart)){
				if(prefix!=null && qo.prefix!=null)  {
					if(qo.kind==ANYNS || kind==ANYNS || prefix.equals(qo.prefix))
						result=true;
				} else { 
					if(prefix==null && qo.prefix==null)
						result=true;
				}
			} 
		}
		return result;
	}	
	
	@Override
	public int hashCode() {
		// The hash comes from toString, with -1 meaning not yet computed.
		if(hashCode == -1)
			hashCode = this.toString().hashCode();
		return hashCode;
	}

	private int hashCode = -1;
	
	@Override
	public String toString() {
		if(prefix!=null) {
			return new StringBuilder().append(prefix).append(":").append(localPart).toString();
		} else {
			return localPart;
		}
	}
}
