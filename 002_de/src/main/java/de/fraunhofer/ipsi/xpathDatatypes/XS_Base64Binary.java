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
        // Casts to hex binary decode the base64 text, go through an XS_HexBinary built from its
        // hex form and continue casting from there.
        if (XS_HexBinary.class.isAssignableFrom(type)) {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(value);
            StringBuffer hex = new StringBuffer();
            for (byte b : bytes) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return new XS_HexBinary(hex.toString()).castas(type);
        } else {
            return super.castas(type);
        }
    }
}
