package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the xs:Long datatype. It has the
 * same behaviour as java.lang.Long.
 *
 */
public class XS_Long extends XS_Integer {

    /**
     * Holds the same number as the BigInteger kept by XS_Integer.
     */
    private final long value;


    public XS_Long( long value ) {
        super( BigInteger.valueOf( value ) );
        this.value = value;
    }


    /**
     * Long.parseLong throws NumberFormatException for text outside the long range or not numeric.
     */
    public XS_Long( String s ) {
        this( Long.parseLong( s ) );
    }


    /**
	 * If the supplied requested type is xdt:untypedAtomic or xs:string is
	 * equivalent to calling the xp:long-to-string function.
	 * If the supplied requested type is xs:integer it returns this
	 * xs:long as an xs:integer instance.
	 * Otherwise, it raises a ClassCastException
	 *
	 * For other target datatypes a ClassCastException will be thrown.
	 *
	 * @param type a <code> Class </code> object.
	 * @return the result as a <code> XDT_AnyAtomicType </code> value.
	 * @exception ClassCastException 
	 * @exception XPathDTException 
	 */
    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        if ( type.isAssignableFrom( this.getClass(  ) ) ) {
            return (T) this;
        }
        else if ( XS_Int.class.isAssignableFrom( type ) ) {
            // xs:int has a max value of 2147483647 and 
            // a min value of -2147483648 
            if ( value != (int) value ) {
                throw new ClassCastException( "Value out of range for xs:int: " + value );
            }
            XS_Int integer = new XS_Int( (int) value );
            return integer.castas( type );
        }
        else {
            return super.castas( type );
        }
    }
}
