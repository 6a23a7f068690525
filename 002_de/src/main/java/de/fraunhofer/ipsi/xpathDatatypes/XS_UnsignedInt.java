package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * unsignedInt represents integer values from 0 to 4294967295.
 * unsignedInt is derived from unsignedLong by setting the value of maxInclusive to be 4294967295. 
 * The base type of unsignedInt is unsignedLong
 */
public class XS_UnsignedInt extends XS_UnsignedLong {
	
	public XS_UnsignedInt(BigInteger value) {
		super(value);
		// 4294967295 itself is accepted; larger values throw after the superclass constructor has
		// run.
		if(value.compareTo(new BigInteger("4294967295")) > 0){
			throw new IllegalArgumentException("A unsignedInt must not be greater than 4294967295");
		}
	}
	
	public XS_UnsignedInt(int value){
		// BigInteger.valueOf keeps the sign of the int, so this constructor can only be given
		// values up to 2147483647.
		this(BigInteger.valueOf(value));
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
	throws ClassCastException, XPathDTException {
		if(type.isAssignableFrom(this.getClass())){
			return (T)this;
		}else if(XS_UnsignedShort.class.isAssignableFrom(type)){
			// The value goes into a new XS_UnsignedShort, whose constructor decides whether it
			// fits.
			return new XS_UnsignedShort(this.value).castas(type);
		}
		
		return super.castas(type);
	}
}
