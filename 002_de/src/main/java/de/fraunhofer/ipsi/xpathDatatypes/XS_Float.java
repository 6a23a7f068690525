package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This class represents the xs:float datatype. It has the same
 * behaviour as java.lang.Float with some small changes.
 *
 */
public class XS_Float extends XDT_AnyAtomicType implements Numeric {


    /**
     * Primitive float. Any operation with an XS_Double operand is widened and handed to XS_Double.
     */
    private final float value;

    /**
     * Constructor.
     * @param value the internal float value of this XS_Float object.
     */
    public XS_Float( float value ) {
        this.value = value;
    }


    /**
     * Uses Java float syntax, so "Infinity" parses and "INF" does not. Bad input throws
     * NumberFormatException.
     */
    public XS_Float( String s ) {
        this( Float.parseFloat( s ) );
    }


    /**
	 * Compares two Numeric objects. The methode returns <code>1</code>
	 * if the value of the object is greater than the parameter object.
	 * <code>-1</code>if less and <code>0</code>if the both values are equal.
	 * <p>
	 * If the param is from type XS_Double, the class XS_Double is responsible
	 * for doing the comparison.
	 * @param num a <code>Numeric</code> value.
	 * @return an <code>int</code> value.
	 */
    public int compareTo( Numeric num ) {
        // With a double operand, the comparison is done in double precision by XS_Double.
        if ( num instanceof de.fraunhofer.ipsi.xpathDatatypes.XS_Double ) {
            return XS_Double.valueOf( this ).compareTo( num );
        }
        else {
            // Float.compareTo puts NaN above every value and -0.0 below 0.0, unlike the primitive
            // comparison operators.
            return new Float( value ).compareTo( new Float( 
								valueOf( num ).value ) );
        }
    }


    /**
	 * Returns the internal primitive float value.
	 * @return a <code>float</code> value.
	 * @see java.lang.Float#floatValue()
	 */
    public float floatValue(  ) {
        return value;
    }


    public String toString(  ) {
        String result = String.valueOf( value );

        // Infinities print as "INF" and "-INF". NaN keeps Java's "NaN" text.
        if ( Double.isInfinite( value ) ) {
            if ( value > 0 ) {
                result = "INF";
            }
            else {
                result = "-INF";
            }
        }


        return result;
    }


    /**
	 * Adds the parameter value to the internal value of this XS_Float 
	 * object.
	 *
	 * @param b a <code>Numeric</code> value.
	 * @return the result as a <code>Numeric</code> value.
	 */
    public Numeric add( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).add( b );
        }
        else {
            // Operands that are not doubles are narrowed to float by valueOf before the operation.
            return new XS_Float( value + valueOf( b ).value );
        }
    }


    /**
	 * Subtracts the parameter value from the internal value of
	 * this XS_Float object.
	 *
	 * @param b a <code>Numeric</code> value.
	 * @return the result as a <code>Numeric</code> value.
	 */
    public Numeric subtract( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).subtract( b );
        }
        else {
            return new XS_Float( value - valueOf( b ).value );
        }
    }


    /**
	 * Multiplicates the internal value of this XS_Float object
	 * by the parameter value.
	 * @param b a <code>Numeric</code> value.
	 * @return the result as a <code>Numeric</code> value.
	 */
    public Numeric multiply( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).multiply( b );
        }
        else {
            return new XS_Float( value * valueOf( b ).value );
        }
    }


    /**
	 * Divides the internal value of this XS_Float object
	 * by the parameter value.
	 *
	 * @param b a <code>Numeric</code> value.
	 * @return the result as a <code>Numeric</code> value.
	 */
    public Numeric divide( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).divide( b );
        }
        else {
            return new XS_Float( value / valueOf( b ).value );
        }
    }


    /**
	 * Divides the internal value of this XS_Float object by the
	 * parameter value and truncates it into a xs:integer value.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric idivide( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).idivide( b );
        }
        else {
            // The quotient is computed in float, then truncated toward zero: 7/2 = 3.5 gives 3,
            // and -7/2 gives -3. A NaN or infinite quotient makes the BigDecimal constructor throw
            // NumberFormatException.
            return new XS_Integer( 
							new BigDecimal( value / valueOf( b ).value ).
							toBigInteger(  ) );
        }
    }


    /**
	 * Executes a modulo operation. The remainder or remainderXPath
	 * of this division is the result of this operation.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric mod( Numeric b ) {
        if ( b instanceof XS_Double ) {
            return XS_Double.valueOf( this ).mod( b );
        }
        else {
            // Java % keeps the sign of the dividend: -5 % 3 gives -2.
            return new XS_Float( value % valueOf( b ).value );
        }
    }


    /**
	 * Changes the sign of the value and returns the result.
	 *
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric negate(  ) {
        return new XS_Float( -value );
    }


    /**
	 * Returns the absolute value.
	 *
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric abs(  ) {
        return new XS_Float( Math.abs( value ) );
    }


    /**
	 * rounds to the next lower integer
	 *
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric floor(  ) {
        return new XS_Float( (float) Math.floor( value ) );
    }


    /**
	 * rounds to the next higher integer
	 *
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric ceiling(  ) {
        return new XS_Float( (float) Math.ceil( value ) );
    }


    public Numeric round(  ) {
        // Halves round upward, so 2.5 gives 3 and -2.5 gives -2. The sum is computed in double.
        return new XS_Float( (float) Math.floor( value + 0.5 ) );
    }


    public Numeric roundHalfToEven( int n ) {
        if ( value >= 1 ) {
            return new XS_Float( new BigDecimal( value ).setScale( n, RoundingMode.HALF_EVEN ).
						floatValue(  ) );
        }
        else {
            return new XS_Float( new BigDecimal( value ).setScale( n, RoundingMode.HALF_EVEN ).
						floatValue(  ) );
        }
    }


    /**
     * Decimals, which include integers, and doubles are narrowed to float through double. Any
     * other Numeric is cast directly and throws ClassCastException if it is not an XS_Float.
     */
    public static XS_Float valueOf( Numeric d ) {
        if ( d instanceof XS_Decimal ) {
            return new XS_Float( (float) ( (XS_Decimal) d ).doubleValue(  ) );
        }
        else if ( d instanceof XS_Double ) {
            return new XS_Float( (float) ( (XS_Double) d ).doubleValue(  ) );
        }
        else {
            return (XS_Float) d;
        }
    }


    /**
	 * If the supplied requested type is xdt:untypedAtomicor xs:stringis
	 * equivalent to calling the xp:float-to-string function.
	 * If the supplied requested type isxdt:float, it is returned as is.
	 * If the supplied requested type is xs:decimalor a type derived from it,
	 * then the behaviour is the same as that of castable in this case.
	 * If the supplied requested type is xs:doublethen a new xs:double
	 * instance is created whose value is the mathematically equivalent value
	 * of the float, with the lexical representation being set accordingly.
	 * If the supplied requested type is xs:booleanthen it returns false
	 * if the value of this xdt:float is 0.0, -0.0, or NaN and otherwise it
	 * returns true.
	 * Otherwise, it raisesXPTY0004.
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
        // Widening to double is exact.
        if ( XS_Double.class.isAssignableFrom( type ) ) {
            XS_Double d = new XS_Double( value );
            return d.castas( type );
        }
        else if ( XS_Decimal.class.isAssignableFrom( type ) ) {
            // new BigDecimal(float) takes the exact binary value, so 0.1f becomes
            // 0.100000001490116119384765625. NaN or an infinity throws NumberFormatException.
            XS_Decimal d = new XS_Decimal( new BigDecimal( value ) );
            return d.castas( type );
        }
        else if ( XS_Boolean.class.isAssignableFrom( type ) ) {
            // value == 0 is true for both 0.0 and -0.0. Together with NaN, these give false.
            if ( value == 0 || Float.isNaN( value ) ) {
                return XS_Boolean.get( false ).castas( type );
            }
            else {
                return XS_Boolean.get( true ).castas( type );
            }
        }
        else {
            return super.castas( type );
        }
    }


    /**
     * Uses compareTo, so an XS_Float equals any Numeric of the same value, such as an XS_Double.
     */
    public boolean equals( Object o ) {
        if ( o instanceof Numeric ) {
            if ( compareTo( (Numeric) o ) == 0 ) {
                return true;
            }
        }

        return false;
    }
}
