package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the GMonth datatype from XML-Schema and is
 * used internally to handle months in dates.
 *
 */
public class XS_GMonth extends XDT_AnyAtomicType {
    private final BigInteger months;

    public XS_GMonth( BigInteger months ) {
        this.months = months;
    }


    public XS_GMonth( String s ) {
        // Reads the two characters at positions 2 and 3, e.g. "--04" gives 4. Shorter input throws
        // StringIndexOutOfBoundsException.
        s = s.substring( 2, 4 );
        months = new BigInteger( s );
    }


    /**
	 * Method getMonth gets the month variable of the datatype
	 *
	 * @return the month as XS_Integer
	 */
    public XS_Integer getMonth(  ) {
        return new XS_Integer( months );
    }


    /**
	 * The toString method for the GMonth datatype returns the value
	 * without the schema prefix.
	 *
	 * @return the string representation without prefix
	 */
    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );
        // The month is padded to two digits, so month 4 is written as "--04--".
        buf.append( months.compareTo( BigInteger.TEN ) < 0 ? "--0" : "--" );
        buf.append( months ).append( "--" );

        return buf.toString(  );
    }


    /**
     * Equal only to another XS_GMonth with the same month number.
     */
    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_GMonth ) {
            XS_GMonth gmonth = (XS_GMonth) o;
            result = months.equals( gmonth.months );
        }

        return result;
    }
}
