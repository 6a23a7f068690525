package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/** 
 * nonPositiveInteger represents a decimal-number with arbitrary precision and 
 * unbounded range which value must be equal to or less than zero.
 */
public class XS_NonPositiveInteger extends XS_Integer {
	
	/**
	 * Zero is allowed; any value above zero throws after the superclass constructor has run.
	 */
	public XS_NonPositiveInteger(BigInteger value) {
		super(value);
		if(value.compareTo(BigInteger.ZERO) > 0){
			throw new IllegalArgumentException("A nonPositiveInteger must be <= 0");
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
			throws ClassCastException, XPathDTException {
		// The same object is returned when the target is this class or a superclass.
		if(type.isAssignableFrom(this.getClass())){
			return (T)this;
		}else if(XS_NegativeInteger.class.isAssignableFrom(type)){
			// XS_NegativeInteger is built anew, so its constructor decides whether this value
			// fits.
			return new XS_NegativeInteger(this.value).castas(type);
		}

		return super.castas(type);
	}
}
