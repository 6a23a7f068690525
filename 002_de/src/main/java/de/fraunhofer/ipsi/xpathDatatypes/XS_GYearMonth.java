package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the GYearMonth datatype from XML-Schema and is
 * used internally to handle dates, with only year and month
 * given.
 *
 */
public class XS_GYearMonth extends XDT_AnyAtomicType {
    private final BigInteger years;
    private final BigInteger months;
    private final boolean positive;


    /**
	 * Constructor.
	 * @param positive a <code>boolean</code> sign flag.
	 * @param years a <code>BigInteger</code> value.
	 * @param months a <code>BigInteger</code> value.
	 */
    public XS_GYearMonth( boolean positive, BigInteger years,
					BigInteger months ) {
        this.positive = positive;
        this.years = years;
        this.months = months;
    }


    /**
	 * Constructor.
	 * @param s an <code>Xml-Schema</code> string representation for the Date.
	 */
    public XS_GYearMonth( String s ) {
        // The sign is stripped first, so the fixed offsets below always apply to "YYYY-MM".
        if ( s.startsWith( "-" ) ) {
            positive = false;
            s = s.substring( 1 );
        }
        else {
            positive = true;
        }
        char[] cc = s.toCharArray(  );
        char[] years = new char[4];
        char[] months = new char[2];
        // Assumes exactly four year digits at offsets 0–3 and the month at 5–6: "-2004-07" gives
        // false, 2004 and 7.
        System.arraycopy( cc, 0, years, 0, 4 );
        System.arraycopy( cc, 5, months, 0, 2 );
        this.years = new BigInteger( new String( years ) );
        this.months = new BigInteger( new String( months ) );
    }


    public XS_Integer getYear(  ) {
        return new XS_Integer( years );
    }


    public XS_Integer getMonth(  ) {
        return new XS_Integer( months );
    }


    public XS_Boolean isPositive(  ) {
        return XS_Boolean.get( positive );
    }


    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_GYearMonth ) {
            XS_GYearMonth g = (XS_GYearMonth) o;
            // Sign, month and year must all match.
            result =
				( positive == g.positive  )
				&& months.equals( g.months  ) && years.equals( g.years  );
        }

        return result;
    }


    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );

        if ( !positive ) {
            buf.append( "-" );
        }

        // Year padded to four digits and month to two, joined by a dash: 2004 and 7 give "2004-07".
        for ( int i = years.toString(  ).length(  ); i < 4; i++ ) {
            buf.append( "0" );
        }
        buf.append( years ).append( "-" );
        if ( months.compareTo( BigInteger.TEN ) < 0 ) {
            buf.append( "0" );
        }
        buf.append( months );

        return buf.toString(  );
    }
}
