package de.fraunhofer.ipsi.util;

import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;

/** Class representing an XML QName including namespace. <br />
 * Note that "*" is interpreted as wildcard.<br />
 * 
 */

public class QName {

    private static final int DEFAULT = 0;
    private static final int ANY = 1;
    private static final int ANYNS = 2;
    private static final int ANYLOCAL = 3;

    private final XS_NCName prefix;

    private final XS_NCName localPart;
    /**
     * Fixed at construction. equals relies on it for wildcard matching.
     */
    private final int kind; // either DEFAULT, ANY, ANYNS or ANYLOCAL
    /**
     * -1 means "not computed yet". A name whose string hash really is -1 is just recomputed on
     * each call, with the same result.
     */
    private int hashCode = -1;

    /** 
     * Creates a qualified name from a prefix and a local name.
     * @param p_prefix the prefix, may be null
     * @param p_name the local name
     */
    public QName(XS_NCName p_prefix, XS_NCName p_name) {
        prefix = p_prefix;
        localPart = p_name;
        if (prefix != null && prefix.toString().equals("*")) {
            if (localPart.toString().equals("*"))
                kind = ANY;
            else
                kind = ANYNS;
        } else if (localPart.toString().equals("*")) {
            kind = ANYLOCAL;
        } else {
            kind = DEFAULT;
        }
    }

    /**
     * Creates a qualified name from its "prefix:localName" or "localName" form.
     * @param p_qname the qualified name as string
     */
    public QName(String p_qname) {
        // The string is split at the first colon. In "a:b:c", "a" becomes the prefix and "b:c" is
        // passed on as the local name.
        int i = p_qname.indexOf(":");
        if (i != -1) {
            prefix = new XS_NCName(p_qname.substring(0, i));
            localPart = new XS_NCName(p_qname.substring(i + 1));
        } else {
            prefix = null;
            localPart = new XS_NCName(p_qname);
        }

        // Here a bare "*" without prefix is ANY, "p:*" is ANYLOCAL, "*:n" is ANYNS and "*:*" is
        // ANY.
        if (localPart.toString().equals("*")) {
            if (prefix == null || prefix.toString().equals("*"))
                kind = ANY;
            else
                kind = ANYLOCAL;
        } else if (prefix != null && prefix.toString().equals("*")) {
            if (localPart.toString().equals("*"))
                kind = ANY;
            else
                kind = ANYNS;
        } else {
            kind = DEFAULT;
        }
    }

    /** Returns the prefix part of the QName.
    *
    * @return the prefix string.
    */
    public XS_NCName getPrefix() {
        return prefix;
    }

    /** Returns the local name part of the QName.
    *
    * @return the local name string.
    */
    public XS_NCName getLocalName() {
        return localPart;
    }

    /** Returns true if the QName represents a wildcard for any qualified name
     * that matches.
     * 
     * @return true if the QName represents an <any/> qualified name.
     */
    public boolean isAny() {
        return kind == ANY;
    }

    /** Returns true if the QName represents a wildcard for any namespace.
     * 
     * @return true if the QName represents a <anyNS>:<name> qualified name, where
     * the name is fixed.
     */
    public boolean isAnyNamespace() {
        return kind == ANYNS;
    }

    /** Returns true if the QName represents a wildcard for any local name in
     * a fixed namespace.
     * 
     * @return true if the QName represents a <NS>:<anyLocalName> qualified name,
     * where the prefix is fixed.
     */
    public boolean isAnyLocalName() {
        return kind == ANYLOCAL;
    }

    /** compares qualified names, taking wildcards into account
     * 
     * @param o
     * @return "true" iff qualified names are equal
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof QName) {
            QName other = (QName) o;
            // ANY matches every QName. Otherwise the local parts must be equal or either side must
            // be ANYLOCAL.
            if (other.kind == ANY || this.kind == ANY) {
                result = true;
            } else if (other.kind == ANYLOCAL || this.kind == ANYLOCAL || other.localPart.equals(localPart)) {
                // Then both prefixes must be null, or both set and equal unless either side is
                // ANYNS. "*:b" equals "a:b", but "b" does not equal "a:b".
                if (this.prefix != null && other.prefix != null) {
                    if (other.kind == ANYNS || this.kind == ANYNS || prefix.equals(other.prefix))
                        result = true;
                } else if (this.prefix == null && other.prefix == null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /** hash value of string representation of qualified name
     */
    public int hashCode() {
        // The hash is taken from toString(), that is "prefix:local" or "local".
        if (hashCode == -1)
            hashCode = toString().hashCode();
        return hashCode;
    }

    /** returns string representation of qualified name
     */
    public String toString() {
        if (prefix != null)
            return prefix.toString() + ":" + localPart.toString();
        return localPart.toString();
    }
}
