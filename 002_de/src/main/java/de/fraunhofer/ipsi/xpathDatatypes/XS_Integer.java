package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This class represents the xs:integer datatype. It has the
 * same behaviour as java.math.BigInteger.
 *
 */
public class XS_Integer extends XS_Decimal {
    /**
     * Exact value. The superclass holds the same number as a BigDecimal with scale 0.
     */
    protected final BigInteger value;


    /**
	 * Constructor.
	 * @param value the internal <code> BigInteger</code> value of this 
     * XS_Integer object.
	 */
    public XS_Integer( BigInteger value ) {
        super( new BigDecimal( value ) );
        this.value = value;
    }


    public XS_Integer( String value ) {
        this( new BigInteger( value ) );
    }


    /**
	 * Returns the internal long value.
	 * @return a <code> long </code> value.
	 * @see java.lang.Long#longValue()
	 */
    public long longValue(  ) {
        // BigInteger.longValue keeps only the low 64 bits, so values outside the long range wrap.
        return this.value.longValue(  );
    }


    /**
	 * Compares two Numeric objects. The method returns <code> 1</code>
	 * if the value of the object is greater than the parameter object,
	 * <code> -1</code> if less and <code> 0 </code> if the both values are equal.
	 * <p>
	 * If the param is from type XS_Double or XS_Float, the other classes
	 * are responsible for doing the comparison.
	 * @param num a <code> Numeric </code> value.
	 * @return an <code> int </code> value.
	 */
    public int compareTo( Numeric num ) {
        int result;

        // Two integers are compared exactly. Any other operand goes to XS_Decimal.
        if ( num instanceof XS_Integer ) {
            result = value.compareTo( ( (XS_Integer) num ).value );
        }
        else {
            result = super.compareTo( num );
        }

        return result;
    }


    /**
	 * Returns the internal value as a string.
	 *
	 * @return a <code> String </code> value.
	 */
    public String toString(  ) {
        String result;
        result = value.toString(  );

        return result;
    }


    /**
	 * Adds the parameter value to the internal value of this XS_Integer
	 * object.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric add( Numeric b ) {
        Numeric d;

        // Integer with integer stays an exact XS_Integer. Mixed operands fall back to decimal
        // arithmetic.
        if ( b instanceof XS_Integer ) {
            d = new XS_Integer( value.add( ( (XS_Integer) b ).value ) );
        }
        else {
            d = super.add( b );
        }

        return d;
    }


    /**
	 * Subtracts the parameter from the internal value of this
	 * XS_Integer object.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric subtract( Numeric b ) {
        Numeric d;

        if ( b instanceof XS_Integer ) {
            d = new XS_Integer( value.subtract( ( (XS_Integer) b ).value ) );
        }
        else {
            d = super.subtract( b );
        }

        return d;
    }


    /**
	 * Multiplicates the internal value of this XS_Integer object
	 * by the parameter value.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric multiply( Numeric b ) {
        Numeric d;

        if ( b instanceof XS_Integer ) {
            d = new XS_Integer( value.multiply( ( (XS_Integer) b ).value ) );
        }
        else {
            d = super.multiply( b );
        }

        return d;
    }
    


    /**
	 * Executes a modulo operation. The remainder or 
     * remainderXPath of this division is the result of this operation.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric mod( Numeric b ) {
        Numeric d;

        if ( b instanceof XS_Integer ) {
        	// xpath mod returns another sign on some cases, values with right
        	// sign can be generated with the following code
        	XS_Integer result = null;
            XS_Integer i = (XS_Integer) b;
            
            // BigInteger.mod never returns a negative value and throws ArithmeticException for a
            // modulus that is not positive. So each branch passes it a positive modulus and
            // applies the sign afterwards, e.g. -7 mod 2 gives -(7 mod 2) = -1. A zero divisor
            // lands in the non-negative branch, where mod throws ArithmeticException.
            if(i.value.signum() == -1) {
        		// negative divisor
        		if(this.value.signum() == -1) {
        			// sign: - - case
        			result = new XS_Integer(this.value.negate().mod(i.value.negate()).negate());
        		}else {
        			// sign: + - case
        			result = new XS_Integer(this.value.mod(i.value.negate()));
        		}
        	}else {
        		// non-negative divisor
        		if(this.value.signum() == -1) {
        			// sign: - + case
        			result = new XS_Integer(this.value.negate().mod(i.value).negate());
        		}else {
        			// sign: + + case
        			result = new XS_Integer(this.value.mod(i.value));
        		}
        	}
        	
            d = result;
        }
        else {
            // Non-integer divisors use the decimal modulo.
            d = super.mod( b );
        }

        return d;
    }


    /**
	 * Changes the sign of value and returns the result.
	 *
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric negate(  ) {
        // BigInteger negation is exact and cannot overflow.
        return new XS_Integer( value.negate(  ) );
    }


    public Numeric abs(  ) {
        return new XS_Integer( value.abs(  ) );
    }


    /**
     * An integer is already whole, so floor, ceiling and round return this unchanged.
     */
    public Numeric floor(  ) {
        return this;
    }


    public Numeric ceiling(  ) {
        return this;
    }


    public Numeric round(  ) {
        return this;
    }


    public Numeric roundHalfToEven( int n ) {
        return this;
    }
    

    /**
	 * If the supplied requested type is xdt:untypedAtomic or
     * xs:string is equivalent to calling the xp:decimal-to-string
     * function.
	 * If the supplied requested type is xs:integer or a type derived from it,
	 * the behavior is the same asthat of castable as for this instance.
	 * If the supplied requested type is xs:longor a type other than xs:shortor
	 * a type derived from it,a new xs:longinstance is created whose value is
	 * the mathematically equivalent value of this xdt:unTypedAtomic, with the
	 * lexical representation being set accordingly.Otherwise,it raises
	 * XPTY0004.If the supplied requested type is xs:shortor a derived type
	 * thenit will check the validityof the given value against those of the
	 * supplied type. If the given value is within the valid range then the
	 * value is returned unchanged, otherwiseXPTY0004is raised.
	 *
     * @param type an <code> Class </code> object.
	 * @return the result as an <code> XDT_AnyAtomicType </code> value.
	 * @exception ClassCastException 
	 * @exception XPathDTException 
	 */
    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        if ( type.isAssignableFrom( this.getClass(  ) ) ) {
            return (T) this;
        }
        else if ( XS_Long.class.isAssignableFrom( type ) ) {
            // only long - max value lost
            if ( value.bitLength(  ) > 63 ) {
                throw new ClassCastException( "Value out of range for xs:long: " + value );
            }
            XS_Long l = new XS_Long( value.longValue(  ) );
            return l.castas( type );
        }
        else if ( XS_NonPositiveInteger.class.isAssignableFrom( type ) ) {
            XS_NonPositiveInteger n = new XS_NonPositiveInteger( value );
            return n.castas( type );
        }
        else if ( XS_NonNegativeInteger.class.isAssignableFrom( type ) ) {
            XS_NonNegativeInteger n = new XS_NonNegativeInteger( value );
            return n.castas( type );
        }
        else {
            return super.castas( type );
        }
    }
}
