package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Datatype representing base64-encoded binary data.
 */
public class XS_Base64Binary
        extends XDT_AnyAtomicType {

    private final String value;

    /**
     * The text is stored as given, without decoding or checking, and equality compares that exact
     * text.
     */
    public XS_Base64Binary(String base64Binary) {
        value = base64Binary;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf = buf.append(this.value);
        return buf.toString();
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof XS_Base64Binary) {
            XS_Base64Binary base64 = (XS_Base64Binary) o;
            result = base64.value.equals(this.value);
        }
        return result;
    }

    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
            throws ClassCastException, XPathDTException {
        // Casts to hex binary go through an XS_HexBinary built from the same string and continue
        // casting from there.
        if (XS_HexBinary.class.isAssignableFrom(type)) {
            return new XS_HexBinary(value).castas(type);
        } else {
            return super.castas(type);
        }
    }
}
