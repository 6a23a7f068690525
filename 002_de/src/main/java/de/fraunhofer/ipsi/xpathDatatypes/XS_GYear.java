package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the GYear datatype from XML-Schema and is
 * used internally to handle years in dates, with month and day being
 * omitted (zero).
 *
 */
public class XS_GYear extends XDT_AnyAtomicType {
    /**
     * The sign is kept apart from years, so years holds only the magnitude.
     */
    private final BigInteger years;
    private final boolean positive;


    /**
	 * Constructor.
	 * @param positive a <code>boolean</code> flag.
	 * @param years a <code>BigInteger</code> value.
	 */
    public XS_GYear( boolean positive, BigInteger years ) {
        this.positive = positive;
        this.years = years;
    }


    public XS_GYear( String s ) {
        // A leading minus goes into the sign flag, so "-0044" gives positive false and years 44.
        if ( s.startsWith( "-" ) ) {
            years = new BigInteger( s.substring( 1 ) );
            this.positive = false;
        }
        else {
            positive = true;
            years = new BigInteger( s );
        }
    }


    /**
	 * Method getYear gets the year variable of the datatype
	 *
	 * @return the year as XS_Integer
	 */
    public XS_Integer getYear(  ) {
        return new XS_Integer( years );
    }


    public XS_Boolean isPositive(  ) {
        return XS_Boolean.get( positive );
    }


    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );

        if ( !positive ) {
            buf.append( "-" );
        }


        // Leading zeros are not restored, so year 44 is written as "44".
        buf.append( years );

        return buf.toString(  );
    }


    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_GYear ) {
            XS_GYear g = (XS_GYear) o;
            // Sign and magnitude are compared separately, so a year parsed from "-0" is not equal
            // to one parsed from "0".
            result = ( positive == g.positive ) && years.equals( g.years );
        }


        return result;
    }
}
