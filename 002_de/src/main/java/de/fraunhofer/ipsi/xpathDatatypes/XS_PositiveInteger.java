package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/** 
 * positiveInteger represents a decimal-number with arbitrary precision and 
 * unbounded range which value must be greater than zero.
 */
public class XS_PositiveInteger extends XS_NonNegativeInteger {
	
	/**
	 * The parent check already rejects negatives; this one adds zero, so 0 throws.
	 */
	public XS_PositiveInteger(final BigInteger value){
		super(value);
		if(value.compareTo(BigInteger.ZERO) <= 0){
			throw new IllegalArgumentException("A positiveInteger must be > 0");
		}
	}
}
