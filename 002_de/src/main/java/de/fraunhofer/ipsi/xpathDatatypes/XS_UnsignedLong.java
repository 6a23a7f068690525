package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * An implementation of the XPath datatype xs:unsignedLong. 
 * It can hold an integer.
 * 
 */
public class XS_UnsignedLong extends XS_NonNegativeInteger {
    
    /**
     * Creates an unsignedLong; values above 18446744073709551615 are rejected.
     * 
     * @param value
     */
    public XS_UnsignedLong(BigInteger value) {
        super(value);
        
        // 18446744073709551615 is 2^64 - 1, the largest unsignedLong.
        if (value.compareTo(new BigInteger("18446744073709551615")) > 0) {
            throw new IllegalArgumentException(
                     "A unsignedLong must not be greater than 18446744073709551615");
        }
    }
  
    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.xpathDatatypes.XS_AnyAtomicType#castas(java.lang.Class)
     */
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type) throws
    ClassCastException, XPathDTException {
        // A request for this object's own runtime class returns the object unchanged.
        if (this.getClass().equals(type)) {
            @SuppressWarnings("unchecked")
            T temp = (T)this;
            return temp;
        } else if (XS_UnsignedInt.class.isAssignableFrom(type) ) {
            // Casts step down one level at a time, long to int to short to byte, and each
            // constructor re-checks its bound.
            return new XS_UnsignedInt(value).castas(type);
        } else {
            return super.castas(type);
        }
    }
    
}
