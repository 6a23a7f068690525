package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * An implementation of the XPath datatype xs:unsignedShort. 
 * It can hold an integer.
 * 
 */
public class XS_UnsignedShort extends XS_UnsignedInt {

    /**
     * Creates an unsignedShort; values above 65535 are rejected.
     * 
     * @param value
     */
    public XS_UnsignedShort(BigInteger value) {
        super(value);
        
        // This bound is tested only after the unsignedInt and unsignedLong constructors have run.
        if (value.compareTo(new BigInteger("65535")) > 0) {
            throw new IllegalArgumentException(
            		"A unsignedShort must not be greater than 65535");
        }
    }
  
    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.xpathDatatypes.XS_AnyAtomicType#castas(java.lang.Class)
     */
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type) throws
    ClassCastException, XPathDTException {
        if (type.isAssignableFrom(this.getClass())) {
            @SuppressWarnings("unchecked")
            T temp = (T)this;
            return temp;
        } else if (XS_UnsignedByte.class.isAssignableFrom(type) ) {
            // Narrowing to unsignedByte creates a new object, whose constructor rejects values
            // that do not fit.
            return new XS_UnsignedByte(value).castas(type);
        } else {
            return super.castas(type);
        }
    }
    
}
