package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * This class represents the xs:double datatype. It has the same
 * behaviour as java.lang.Double with some small changes.
 *
 */
public class XS_Double extends XDT_AnyAtomicType implements Numeric {


    /**
     * Primitive double. The other numeric types widen to double when an XS_Double takes part.
     */
    private final double value;

    /**
     * Constructor.
     * @param value the internal double value of this XS_Double object.
     */
    public XS_Double( double value ) {
        this.value = value;
    }


    /**
     * Uses Java double syntax, so "Infinity" parses and "INF" does not. Bad input throws
     * NumberFormatException.
     */
    public XS_Double( String s ) {
        this( Double.parseDouble( s ) );
    }


    /**
	 * Compares two Numeric objects. The methode returns <code>1</code>
	 * if the value of the object is greater than the parameter object.
	 * <code>-1</code>if less and <code>0</code>if the both values are equal.
	 * @param num a <code>Numeric</code> value.
	 * @return an <code>int</code> value.
	 */
    public int compareTo( Numeric num ) {
        return new Double( value ).compareTo( new Double( valueOf( num ).value ) );
    }


    /**
	 * Returns the internal primitive double value.
	 * @return a <code>double</code> value.
	 * @see java.lang.Double#doubleValue()
	 */
    public double doubleValue(  ) {
        return value;
    }


    /**
     * The xs:double-to-string rule: "INF", "-INF", "NaN", "0" or "-0"; a value whose absolute
     * value is from 1E-6 up to 1E6 as a decimal without trailing zeros ("15", "0.5"); any other
     * in exponent form with one digit before the point ("1.5E7", "1.0E-7").
     */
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
        else if ( value == 0 ) {
            result = 1 / value < 0 ? "-0" : "0";
        }
        else if ( Math.abs( value ) >= 1E-6 && Math.abs( value ) < 1E6 ) {
            result = new BigDecimal( result ).stripTrailingZeros(  ).toPlainString(  );
        }
        else if ( !Double.isNaN( value ) ) {
            BigDecimal d = new BigDecimal( result ).stripTrailingZeros(  );
            int e = d.precision(  ) - d.scale(  ) - 1;
            result = d.movePointLeft( e ).toPlainString(  );
            result = ( result.indexOf( '.' ) < 0 ? result + ".0" : result ) + "E" + e;
        }

        return result;
    }


    public Numeric add( Numeric b ) {
        return new XS_Double( value + valueOf( b ).value );
    }


    public Numeric subtract( Numeric b ) {
        return new XS_Double( value - valueOf( b ).value );
    }


    public Numeric multiply( Numeric b ) {
        return new XS_Double( value * valueOf( b ).value );
    }


    public Numeric divide( Numeric b ) {
        return new XS_Double( value / valueOf( b ).value );
    }


    /**
	 * Divides the internal value of this XS_Double object by the
	 * parameter value and truncates it into a xs:integer value.
	 *
	 * @param b a <code> Numeric </code> value.
	 * @return the result as a <code> Numeric </code> value.
	 */
    public Numeric idivide( Numeric b ) {
        return new XS_Integer( new BigDecimal( value / valueOf( b ).value ).toBigInteger(  ) );
    }


    public Numeric mod( Numeric b ) {
        return new XS_Double( value % valueOf( b ).value );
    }


    public Numeric negate(  ) {
        return new XS_Double( -value );
    }


    public Numeric abs(  ) {
        return new XS_Double( Math.abs( value ) );
    }


    public Numeric floor(  ) {
        return new XS_Double( Math.floor( value ) );
    }


    public Numeric ceiling(  ) {
        return new XS_Double( Math.ceil( value ) );
    }


    public Numeric round(  ) {
        return new XS_Double( Math.floor( value + 0.5 ) );
    }


    public Numeric roundHalfToEven( int n ) {
        if ( value >= 1 ) {
            return new XS_Double( new BigDecimal( value ).setScale( n, RoundingMode.HALF_EVEN ).doubleValue(  ) );
        }
        else {
            return new XS_Double( new BigDecimal( value ).setScale( n, RoundingMode.HALF_EVEN ).doubleValue(  ) );
        }
    }


    /**
     * Decimals, which include integers, and floats are widened to double. Any other Numeric is
     * cast directly and throws ClassCastException if it is not an XS_Double.
     */
    public static XS_Double valueOf( Numeric d ) {
        if ( d instanceof XS_Decimal ) {
            return new XS_Double( ( (XS_Decimal) d ).doubleValue(  ) );
        }
        else if ( d instanceof XS_Float ) {
            return new XS_Double( ( (XS_Float) d ).floatValue(  ) );
        }
        else {
            return (XS_Double) d;
        }
    }


    /**
	 * Casts to xs:float (narrowing), xs:decimal and its subtypes (exact value; NaN and
	 * infinities throw NumberFormatException) and xs:boolean (false for 0.0, -0.0 and NaN).
	 * String and untyped targets are handled by the super class.
	 *
	 * @param type a <code> Class </code> object.
	 * @return the result as a <code> XDT_AnyAtomicType </code> value.
	 */
    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        if ( XS_Float.class.isAssignableFrom( type ) ) {
            return new XS_Float( (float) value ).castas( type );
        }
        else if ( XS_Decimal.class.isAssignableFrom( type ) ) {
            return new XS_Decimal( new BigDecimal( value ) ).castas( type );
        }
        else if ( XS_Boolean.class.isAssignableFrom( type ) ) {
            if ( value == 0 || Double.isNaN( value ) ) {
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
     * Uses compareTo, so an XS_Double equals any Numeric of the same value.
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
