package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * Represents the NegativeInteger simple type from the XML Schema namespace.
 * 
 */
public class XS_NegativeInteger extends XS_NonPositiveInteger {

    /**
     * Constructor.
     * @param value the <code>BigInteger</code> value of this 
     * NonPositiveInteger object.
     */
    public XS_NegativeInteger(final BigInteger value) {
        super(value);
        // Zero is rejected as well as positive values. The check follows super because Java
        // requires the super call to come first.
        if (value.compareTo(BigInteger.ZERO) >= 0) {
            throw new IllegalArgumentException(
                "A negativeInteger must be < 0");
        }
    }
}
