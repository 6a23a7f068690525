package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * This class represents the xs:Int datatype. It has the
 * same behaviour as java.lang.Integer.
 *
 */
public class XS_Int extends XS_Long {

    /**
     * Holds the same number as the long and BigInteger kept by the superclasses.
     */
    private final int value;


    public XS_Int( int value ) {
        super( value );
        this.value = value;
    }


    public XS_Int( String s ) {
        this( Integer.parseInt( s ) );
    }


    /**
	 * If the supplied requested type is xs:int or a type it is derived from,
	 * this object is returned.
	 * If the supplied requested type is xs:short or a type derived from it,
	 * a new xs:short instance is created from the value.
	 * Otherwise the cast is handled as for xs:long.
	 *
	 * @param type a <code> Class </code> object.
	 * @return the result as a <code> XDT_AnyAtomicType </code> value.
	 * @exception ClassCastException 
	 * @exception XPathDTException 
	 */
    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        // A target of this runtime class or a superclass of it gets this object back unchanged.
        if ( type.isAssignableFrom( this.getClass(  ) ) ) {
            return (T) this;
        }
        else if ( ( XS_Short.class.isAssignableFrom( type ) ) ) {
            // xs:short has a max value of 32767 and a min value of -32768
            if ( value != (short) value ) {
                throw new ClassCastException( "Value out of range for xs:short: " + value );
            }
            XS_Short s = new XS_Short( (short) value );
            return s.castas( type );
        }
        else {
            return super.castas( type );
        }
    }


    public int intValue(  ) {
        return value;
    }
}
