package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Datatype representing a very short numeric value.
 */
public class XS_Byte extends XS_Short {

    private final byte value;

    /**
     * Stores the byte and passes its widened value to XS_Short.
     */
    public XS_Byte(byte value) {
        super((short) value);
        this.value = value;
    }

    /**
     * Non-numeric text or values outside -128..127 throw NumberFormatException.
     */
    public XS_Byte(String text) {
        this(Byte.parseByte(text));
    }
}
