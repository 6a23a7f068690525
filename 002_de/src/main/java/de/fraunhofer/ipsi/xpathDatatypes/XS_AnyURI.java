/*
 * Holds an xs:anyURI value as a parsed java.net.URI, built from text in the constructor and
 * exposed through getValue. Equality compares the URI texts ignoring letter case, and hashCode
 * upper-cases the same text so that equal values hash alike. Both resolve methods resolve their
 * argument against this URI and wrap the result in a new instance, turning any failure into the
 * fn:resolve-uri error.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Datatype representing an address.
 */
public class XS_AnyURI
        extends XDT_AnyAtomicType {

    /**
     * Never null once the constructor returns.
     */
    private URI value;

    public XS_AnyURI(String value)
            throws XPathDTException {

        // Null text is rejected with an unchecked exception, while bad syntax becomes a checked
        // XPathDTException.
        if (value == null) {
            throw new IllegalArgumentException("XS_AnyURI value must not be null!");
        }
        try {
            this.value = new URI(value);
        } catch (URISyntaxException e) {
            // The parser's message fills the {0} placeholder of the error text.
            throw new XPathDTException("An URI error occured: \"{0}\".", new String[]{e.getMessage()});
        }
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof XS_AnyURI) {
            XS_AnyURI uri = (XS_AnyURI) o;
            result = uri.value.toString().equalsIgnoreCase(this.value.toString());
        }
        return result;
    }

    // case-insensitive, consistent with equals
    public int hashCode() {
        return this.value.toString().toUpperCase(Locale.ROOT).hashCode();
    }

    public String toString() {
        return this.value.toString();
    }

    public boolean isAbsolut() {
        return this.value.isAbsolute();
    }

    public XS_AnyURI resolve(String uri)
            throws XPathDTException {
        try {
            // URI.resolve(String) parses its argument first and throws IllegalArgumentException on
            // bad syntax; the broad catch turns that, and any failure to rebuild the result, into
            // the fn:resolve-uri error.
            return new XS_AnyURI(this.value.resolve(uri).toString());
        } catch (Exception e) {
            throw new XPathDTException(XPathError.INVALID_ARBGUMENT_FN_RESOLVEURI);
        }
    }

    public XS_AnyURI resolve(XS_AnyURI uri)
            throws XPathDTException {
        try {
            // A null argument fails inside the try and also ends in the fn:resolve-uri error.
            return new XS_AnyURI(this.value.resolve(uri.getValue()).toString());
        } catch (Exception e) {
            throw new XPathDTException(XPathError.INVALID_ARBGUMENT_FN_RESOLVEURI);
        }
    }

    public URI getValue() {
        return value;
    }
}
