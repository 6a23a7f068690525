/*
 * Holds a qualified name as an optional namespace URI, an optional prefix and a local part, which
 * must be non-null because equals and toString dereference it. Equality, toString and the cached
 * hash use only the namespace and local part, so two names differing only in prefix are equal.
 * expandedQName builds one from plain strings.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * The QName data type is used to associate a name with a namespace prefix. 
 */
public class XS_QName extends XDT_AnyAtomicType {

	// Members
	// ////////////////////////////////////////////////////////////////////////////
	// fields
	private XS_AnyURI namespaceName;

	private XS_NCName namespacePrefix;

	private XS_NCName localPart;

	// Constructors
	// ////////////////////////////////////////////////////////////////////////////
	// constructors
	public XS_QName(XS_AnyURI namespace, XS_NCName prefix, XS_NCName localPart) {
		this.namespaceName = namespace;
		this.namespacePrefix = prefix;
		this.localPart = localPart;
	}
	
	public XS_QName(XS_AnyURI namespaceName, XS_NCName localPart) {
		this(namespaceName, null, localPart);
	}
	
	public XS_QName(XS_NCName localPart){
		this(null, localPart);
	}
	
	// Methods
	// ////////////////////////////////////////////////////////////////////////////
	// public methods
	public XS_NCName getNamespacePrefix() {
		return namespacePrefix;
	}

	public XS_AnyURI getNamespaceName() {
		return namespaceName;
	}

	public XS_NCName getLocalName() {
		return this.localPart;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
			throws ClassCastException {

		// Only the exact same class is accepted, not a superclass; every other target throws
		// ClassCastException naming both classes.
		if (this.getClass() == type) {
			return (T) this;
		}

		StringBuffer buf = new StringBuffer();
		buf.append("Castas failed for: ")
		   .append(this.getClass())
		   .append(" -> ")
		   .append(type);

		throw new ClassCastException(buf.toString());
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof XS_QName){
			XS_QName qo = (XS_QName)o;
			if(qo.localPart.equals(this.localPart)){
				// Equal only when both namespaces are null or both are set and equal; one null and
				// one set gives false.
				if((this.namespaceName != null) && (qo.namespaceName != null)){
					result = this.namespaceName.equals(qo.namespaceName);
				}else if((this.namespaceName == null) && (qo.namespaceName == null)){
					result = true;
				}
			}
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// -1 marks the hash as not yet computed, so a string hash that happens to be -1 is
		// recomputed on every call.
		if (hashCode == -1) {
			hashCode = this.toString().hashCode();
		}
		return hashCode;
	}

	private int hashCode = -1;

	@Override
	public String toString() {
		if (this.namespaceName != null) {
			return this.namespaceName.toString() 
			       + ":"
			       + this.localPart.toString();
		} else
			return this.localPart.toString();
	}
	
	public static XS_QName expandedQName(XS_String uriStr, XS_String localStr) throws XPathDTException{
		String uri = null;
		String local = null;
		
		// localStr must be non-null, since the colon check below dereferences it.
		uri = ( (uriStr != null) ? uriStr.toString() : null );
		local = ( (localStr != null) ? localStr.toString() : null );
		
		XS_QName qname; 
		XS_AnyURI anyUri = null;
		try{
			// If the uri is null or the empty string
			// then anyUri stays null and no namespace is set.
			if(uri != null && ! uri.equals("")){
				anyUri = new XS_AnyURI(uri);
			}
			
			// Splits at the first colon only: "xs:int" gives prefix "xs" and local part "int".
			if(local.contains(":")){
				String prefix = local.substring(0, local.indexOf(":"));
				local = local.substring(local.indexOf(":")+1);
				qname = new XS_QName(anyUri, new XS_NCName(prefix), new XS_NCName(local));
			}else{
				qname = new XS_QName(anyUri, new XS_NCName(local));
			}
		}catch(XPathDTException e){
			// Any XPathDTException from the URI or name constructors is reported as an invalid
			// lexical value.
			throw new XPathDTException(XPathError.INVALID_LEXICAL_VALUE);
		}
		return qname;
	}
}
