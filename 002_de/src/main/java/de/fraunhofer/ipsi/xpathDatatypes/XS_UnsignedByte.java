package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * unsignedByte represents values from 0 to 255.
 * unsignedByte is derived from unsignedShort by setting the value of maxInclusive to be 255. 
 * The base type of unsignedByte is unsignedShort
 */
public class XS_UnsignedByte extends XS_UnsignedShort {
	
	public XS_UnsignedByte(BigInteger value){
		super(value);
		// 255 itself is accepted; only values above it throw.
		if(value.compareTo(new BigInteger("255")) > 0){
			throw new IllegalArgumentException("A unsignedByte must not be greater than 255");
		}
	}
}
