/*
 * Wraps an untyped string. castas returns the object only for exactly this class and sends every
 * other target through an XS_String with the same text.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

public class XDT_UntypedAtomic extends XDT_AnyAtomicType {

    private final String value;

    public XDT_UntypedAtomic(String s) {
        this.value = s;
    }

    @SuppressWarnings("unchecked")
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
            throws ClassCastException, XPathDTException {
        if (this.getClass() == type) {
            return (T) this;
        } else {
            return new XS_String(value).castas(type);
        }
    }

    /**
     * Equality and hash both follow the wrapped string, so equal text means equal values in hashed
     * collections.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof XDT_UntypedAtomic) {
            XDT_UntypedAtomic other = (XDT_UntypedAtomic) o;
            result = this.value.equals(other.value);
        }

        return result;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}
