package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * The short datatype is derived from int by setting the value of maxInclusive to be 32767 
 * and minInclusive to be -32768.
 * The base type of short is int.
 */
public class XS_Short extends XS_Int {
	
	private final short value;

	/**
	 * The short is kept alongside the int value of the superclass so it can be narrowed in castas.
	 */
	public XS_Short(short value) {
		super(value);
		this.value = value;
	}

	public XS_Short(String s){
		// Text outside -32768..32767 or not a number throws NumberFormatException.
		this(Short.parseShort(s));
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
	throws ClassCastException, XPathDTException {
		if(type.isAssignableFrom(this.getClass())){
			return (T)this;
		}else if(XS_Byte.class.isAssignableFrom(type)){
			if(value != (byte)value){
				throw new ClassCastException("Value out of range for xs:byte: " + value);
			}
			return new XS_Byte((byte)value).castas(type);
		}

		return super.castas(type);
	}
}
