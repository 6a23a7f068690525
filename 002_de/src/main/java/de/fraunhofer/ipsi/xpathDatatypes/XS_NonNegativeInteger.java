package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * nonNegativeInteger represents a decimal-number with arbitrary precision and 
 * unbounded range which value must be equal to or greater than zero.
 */
public class XS_NonNegativeInteger extends XS_Integer {
	
	/**
	 * The superclass constructor runs first, so the sign test sees a value the integer base has
	 * already taken; a negative value throws.
	 */
	public XS_NonNegativeInteger(BigInteger value) {
		super(value);
		if(value.compareTo(BigInteger.ZERO) < 0){
			throw new IllegalArgumentException("A nonNegativeInteger must be >= 0");
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
	throws ClassCastException, XPathDTException {
		// A target that is this class or a superclass returns this object itself; narrower types are
		// built afresh so their constructors recheck the range.
		if(type.isAssignableFrom(this.getClass())){
			return (T)this;
		}else if(XS_PositiveInteger.class.isAssignableFrom(type)){
			// XS_PositiveInteger rejects zero, so casting 0 here throws IllegalArgumentException.
			return new XS_PositiveInteger(this.value).castas(type);
		}else if(XS_UnsignedLong.class.isAssignableFrom(type)){
			return new XS_UnsignedLong(this.value).castas(type);
		}
		
		return super.castas(type);
	}
}
